/**
 * Steps an actor or creature through a script: a CellGrid whose rows of shorts are instructions,
 * read at the Interpreter's scriptPos. loadScript or loadScriptById chooses the script and creates
 * a fresh Interpreter. runStep, applyStep or executeOpcode is then called once per update, and
 * each does nothing unless running is set, a script exists and scriptPos is inside the grid.
 * executeOpcode interprets opcodes itself against the same Interpreter fields.
 */
public final class ScriptPlayer {
   private Interpreter state;
   private CellGrid script;
   private boolean running;

   /**
    * An empty grid counts as finished from the start.
    */
   public final boolean isFinished() {
      return this.state.scriptPos >= this.script.getCells().length;
   }

   /**
    * Each id replaces the script with the last shapes entry of that id, so the last id found wins
    * and an unmatched id keeps the earlier choice. A -1 clears the script and returns before
    * running is set.
    */
   public final void loadScript(short[] ids) {
      this.state = new Interpreter();
      this.script = new CellGrid();

      for(int i = 0; i < ids.length; ++i) {
         if(ids[i] == -1) {
            this.script = null;
            return;
         }

         for(int i1 = 0; i1 < GameDataLoader.shapes.length; ++i1) {
            if(ids[i] == GameDataLoader.shapes[i1].getId()) {
               this.script = GameDataLoader.shapes[i1];
            }
         }
      }

      this.running = true;
   }

   public final void setRunning(boolean running) {
      this.running = running;
   }

   /**
    * Unlike loadScript, this leaves running as it was, so a player never started stays idle until
    * setRunning(true) is called.
    */
   public final void loadScriptById(int id) {
      this.state = null;
      this.script = null;
      this.state = new Interpreter();
      this.script = new CellGrid();

      for(int i1 = 0; i1 < GameDataLoader.shapes.length; ++i1) {
         if(id == GameDataLoader.shapes[i1].getId()) {
            this.script = GameDataLoader.shapes[i1];
         }
      }

   }

   public final void runStep(Actor actor) {
      if(this.running) {
         if(this.script != null) {
            if(!this.isFinished()) {
               this.state.execute(actor, this.script.getCells()[this.state.scriptPos], this.script.getCells());
            }
         }
      }
   }

   public final void applyStep(Actor actor) {
      if(this.running) {
         if(this.script != null) {
            if(!this.isFinished()) {
               this.state.execute(actor, this.script.getCells()[this.state.scriptPos], this.script.getCells());
            }
         }
      }
   }

   public final void executeOpcode(Creature creature) {
      if(this.running) {
         if(this.script != null) {
            if(!this.isFinished()) {
               short[] result = this.script.getCells()[this.state.scriptPos];
               switch(result[0]) {
               case 0:
                  creature.setActive(false);
                  creature.setHp(state.lastValue);
                  state.reset();
                  return;
               case 1:
                  short dx = result[1];
                  short dy = result[2];
                  // The target is fixed only on this row's first call, so later calls keep heading
                  // to the same point.
                  if(state.firstRun) {
                     state.targetX = creature.getCenterX() + dx;
                     state.targetY = creature.getCenterY() + dy;
                     state.firstRun = false;
                  }

                  // Steps by getWidthHalf on X and by getHeightHalf on Y, clamping on overshoot:
                  // with centre X 10, target 25 and step 8, X goes to 18, then to 26, which is
                  // clamped to 25. The row resets only when both axes have landed.
                  if(creature.getCenterX() < state.targetX) {
                     creature.setCenterX(creature.getCenterX() + creature.getWidthHalf());
                     if(creature.getCenterX() >= state.targetX) {
                        creature.setCenterX(state.targetX);
                     }
                  }

                  if(creature.getCenterX() > state.targetX) {
                     creature.setCenterX(creature.getCenterX() - creature.getWidthHalf());
                     if(creature.getCenterX() <= state.targetX) {
                        creature.setCenterX(state.targetX);
                     }
                  }

                  if(creature.getCenterY() < state.targetY) {
                     creature.setCenterY(creature.getCenterY() + creature.getHeightHalf());
                     if(creature.getCenterY() >= state.targetY) {
                        creature.setCenterY(state.targetY);
                     }
                  }

                  if(creature.getCenterY() > state.targetY) {
                     creature.setCenterY(creature.getCenterY() - creature.getHeightHalf());
                     if(creature.getCenterY() <= state.targetY) {
                        creature.setCenterY(state.targetY);
                     }
                  }

                  if(creature.getCenterX() == state.targetX && creature.getCenterY() == state.targetY) {
                     state.reset();
                  }

                  return;
               case 4:
                  // counters[4] rises once per call and the row resets when it exceeds the
                  // looked-up limit, so a limit of 3 holds for three calls and ends on the fourth.
                  if(++state.counters[4] > AiDataLoader.lookupName(result[1])) {
                     state.reset();
                     return;
                  }

                  break;
               case 5:
                  // For a looked-up value above 360, hp becomes the angle between the active
                  // player and the creature's centre; otherwise hp becomes result[2]'s looked-up
                  // value.
                  if(AiDataLoader.lookupName(result[1]) > 360) {
                     creature.setHp((short)GameGraphics.angleBetween(SpriteGame.actors[SpriteGame.activeIndex].getPosX(), SpriteGame.actors[SpriteGame.activeIndex].getPosY(), creature.getCenterX(), creature.getCenterY()));
                  } else {
                     creature.setHp((short)AiDataLoader.lookupName(result[2]));
                  }

                  state.reset();
                  return;
               case 7:
                  // Starting from the hp captured on the first call, each step adds result[2]'s
                  // value. A step happens on every call when the period from result[4] is 0,
                  // otherwise only on ticks divisible by that period, and never while the creature
                  // is dying. Testing for 0 first keeps the modulo from dividing by zero.
                  if(state.firstRun) {
                     state.value = creature.getHp();
                     state.firstRun = false;
                  }

                  if(AiDataLoader.lookupName(result[4]) == 0 && !creature.dying) {
                     state.value += AiDataLoader.lookupName(result[2]);
                     creature.setHp(state.value);
                     ++state.counters[7];
                  } else if(GameScreen.tick % AiDataLoader.lookupName(result[4]) == 0 && !creature.dying) {
                     state.value += AiDataLoader.lookupName(result[2]);
                     creature.setHp(state.value);
                     ++state.counters[7];
                  }

                  // With a limit of 2 from result[3], the row ends after three steps.
                  if(state.counters[7] > AiDataLoader.lookupName(result[3])) {
                     state.reset();
                     return;
                  }

                  break;
               case 16:
                  // Moves along a ray from the centre captured on the first call. counters[16] is
                  // the distance and grows by step each call, and the offsets are the cosine and
                  // sine times that distance, rounded through roundTenth. The row continues while
                  // both offsets stay under result[3]'s value and resets once either reaches it.
                  if(state.firstRun) {
                     state.startX = (short)creature.getCenterX();
                     state.startY = (short)creature.getCenterY();
                     state.firstRun = false;
                  }

                  int angle = AiDataLoader.lookupName(result[1]);
                  int step = AiDataLoader.lookupName(result[2]);
                  short offsetX = (short)(Interpreter.roundTenth(GameGraphics.cosDeg(angle) * state.counters[16] * 10 >> 16) / 10);
                  short offsetY = (short)(Interpreter.roundTenth(GameGraphics.sinDeg(angle) * state.counters[16] * 10 >> 16) / 10);
                  creature.setCenterX(state.startX + offsetX);
                  creature.setCenterY(state.startY - offsetY);
                  state.counters[16] += step;
                  if(Math.abs(creature.getCenterX() - state.startX) < AiDataLoader.lookupName(result[3]) && Math.abs(creature.getCenterY() - state.startY) < AiDataLoader.lookupName(result[3])) {
                     break;
                  }

                  state.reset();
                  return;
               // Opcode 18 calls resetAll, but like unknown opcodes it leaves the row without
               // calling reset.
               case 18:
                  state.resetAll();
                  break;
               default:
                  break;
               }
            }
         }
      }
   }
}
