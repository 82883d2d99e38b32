#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources, in their plainest working form.

Run again with: python3 tools/make_resources.py
Formats: see the readers (GameDataLoader, GameGraphics, SpriteGame, AiDataLoader, SceneLoader,
SmsPurchase, MusicPlayer). Art is a blank placeholder per image id: a plain gradient, sized for what the code draws of it.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def s8(v): return struct.pack(">b", v)
def u8(v): return struct.pack(">B", v)
def s16(v): return struct.pack(">h", v)
def s32(v): return struct.pack(">i", v)


def lit(v):
    """Script operand: a literal int (0xA000|v, or 0xC000|v for negatives)."""
    return (0xA000 | v) - 0x10000 if v >= 0 else (0xC000 | -v) - 0x10000


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def pack(entries):
    """'A' pack: names, cumulative end offsets, then the entries' data."""
    head = s16(0x41) + s16(len(entries))
    for name, _ in entries:
        head += u8(len(name)) + name.encode()
    end, body = 0, b""
    for _, data in entries:
        end += len(data)
        head += s32(end)
        body += data
    return head + body


def png(w, h, rgb):
    """A blank placeholder: the colour rgb shaded darker to lighter down the height and across the width."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(min(255, int(c * (0.3 + 1.2 * y / h + 0.3 * x / w) + 30)) for x in range(w) for c in rgb)
                    for y in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


# ---- images: group -> largest id; sizes of what the code draws of each image: an image it cuts regions from
#      covers its largest region, one it draws whole fits the place it is drawn in (see the draw calls)
GROUPS = ["deck", "effect", "open", "sprite", "game", "bullet", "map", "shandow", "public",
          "more", "menuchoose", "super", "menu"]
LARGEST = {0: 0, 1: 40, 2: 32, 3: 79, 4: 124, 5: 80, 6: 27, 7: 0, 8: 72, 9: 5, 10: 105, 11: 87, 12: 106}
DEFAULT = {1: (16, 16), 3: (24, 24), 5: (6, 10)}  # the sprite groups' clips; any other image no drawing reaches: 16x16
SIZES = {
    # open: title, main menu, plane choice, help
    (2, 0): (240, 320), (2, 3): (113, 34), (2, 4): (68, 23), (2, 5): (240, 320), (2, 7): (100, 28), (2, 10): (32, 11),
    (2, 12): (50, 34), (2, 15): (159, 85), (2, 17): (90, 136), (2, 19): (68, 23), (2, 20): (146, 186), (2, 21): (115, 54),
    (2, 23): (80, 20), (2, 24): (80, 20), (2, 27): (43, 22), (2, 28): (70, 10), (2, 29): (16, 10), (2, 31): (30, 12),
    (2, 1): (120, 40), (2, 18): (120, 40), (2, 32): (120, 40),
    # game: stage HUD, results, roulette, soft keys, banners, numbers (width = digit width x frames)
    (4, 2): (96, 7), (4, 3): (146, 61), (4, 4): (50, 20), (4, 7): (42, 36), (4, 9): (12, 9), (4, 10): (50, 30),
    (4, 11): (30, 210), (4, 14): (77, 41), (4, 16): (52, 24), (4, 17): (172, 200), (4, 18): (51, 9), (4, 19): (114, 27),
    (4, 20): (54, 26), (4, 27): (99, 13), (4, 31): (100, 12), (4, 32): (50, 26), (4, 33): (51, 20), (4, 34): (103, 96),
    (4, 35): (150, 74), (4, 49): (70, 10), (4, 50): (224, 22), (4, 60): (12, 12), (4, 64): (68, 23), (4, 82): (68, 23),
    (4, 83): (68, 23), (4, 89): (230, 40), (4, 90): (230, 40), (4, 91): (230, 40), (4, 93): (10, 8), (4, 96): (148, 30),
    (4, 97): (152, 51), (4, 98): (10, 8), (4, 99): (10, 8), (4, 120): (68, 23), (4, 121): (10, 8), (4, 122): (111, 34),
    (5, 68): (40, 40),
    # map: scroll layers in 120-pixel quarters, stars, stage intro
    (6, 3): (120, 120), (6, 7): (120, 120), (6, 14): (120, 240), (6, 15): (120, 123), (6, 26): (37, 40), (6, 27): (69, 145),
    # public: laser frames
    (8, 28): (136, 99), (8, 30): (78, 113), (8, 71): (45, 30), (8, 72): (136, 99),
    # more games, level map, super-plane parts, menu
    (9, 2): (160, 60), (9, 5): (176, 76), (10, 73): (240, 320), (10, 74): (50, 14),
    (11, 61): (240, 320), (11, 62): (69, 72), (11, 63): (360, 59), (11, 68): (200, 40), (11, 87): (109, 34),
    (12, 1): (12, 16), (12, 6): (86, 113), (12, 19): (68, 23), (12, 21): (44, 36), (12, 22): (34, 30), (12, 23): (69, 90),
    (12, 24): (76, 72), (12, 25): (76, 72), (12, 106): (163, 244),
}
SIZES.update(((10, i), (40, 40)) for i in list(range(75, 82)) + [103, 104, 105])  # level map icons
COLOURS = [(40, 40, 60), (250, 200, 60), (60, 90, 140), (90, 200, 255), (70, 110, 90),
           (255, 240, 120), (20, 40, 70), (0, 0, 0), (120, 220, 255), (80, 60, 120),
           (60, 70, 110), (140, 80, 160), (50, 60, 100)]

for g, name in enumerate(GROUPS):
    entries = []
    for i in range(LARGEST[g] + 1):
        w, h = SIZES.get((g, i), DEFAULT.get(g, (16, 16)))
        shade = 0.45 + (i * 37 % 56) / 100.0                  # ids of a group differ in shade
        entries.append((str(i), png(w, h, [c * shade for c in COLOURS[g]])))
    write("images/%s.pak" % name, pack(entries))
write("sp.png", png(240, 320, (20, 20, 40)))
write("cp.png", png(240, 320, (30, 30, 60)))


# ---- sprite entries: one clip covering the image, one frame, action 0 with `frames` frames. A frame's parts
#      sit at unsigned offsets inside it; the motion's values 3-5 (x, mirrored x, y: 10-bit sign and magnitude)
#      are taken from the position to find the frame's left and bottom, so the frame is centred on it
def sprite_entry(size, frames=1):
    w, h = size
    clip = b"\0c" + s8(0) + s16(1) + bytes([0, 0, w, h])
    frame = b"\0f" + s8(1) + s8(5) + s16(w) + s16(h) + bytes(5)
    place = (w // 2 << 30 | w // 2 << 20 | (512 | h // 2) << 10).to_bytes(5, "big")
    motion = b"\0m" + s8(1) + s8(0) + s8(frames) + (bytes([0, 3 << 2]) + place) * frames
    return s8(3) + clip + frame + motion


write("data/sprite.pak", pack([(str(i), sprite_entry((24, 24))) for i in range(80)]))
write("data/bullet.pak", pack([(str(i), sprite_entry((40, 40) if i == 68 else (6, 10), 8 if i == 68 else 1))
                               for i in range(81)]))
write("data/effect.pak", pack([(str(i), sprite_entry((16, 16), 4)) for i in range(41)]))


# ---- db.pak
def lst(values):
    text = ",".join(str(v) for v in values).encode()
    return s16(len(text)) + text


def table(rows):
    return s16(len(rows)) + b"".join(rows)


# bullets: id, image id, width, height, type (-1 = plain), flags, facing, kind
bullets = table([
    s16(0) + s8(65) + s16(6) + s16(10) + s16(-1) + s16(0) + s8(0) + s8(0),    # player shot
    s16(1) + s8(63) + s16(6) + s16(10) + s16(-1) + s16(0) + s8(0) + s8(0),    # enemy shot
    s16(2) + s8(68) + s16(120) + s16(120) + s16(-1) + s16(0) + s8(0) + s8(0),  # bomb blast
])
# physics: id, speed x, speed y, hit width, hit height, spare
planes = table([s8(0) + s32(8) + s16(8) + s16(16) + s8(16) + s8(0),
                s8(1) + s32(2) + s16(2) + s16(24) + s8(24) + s8(0)])
# mounts: id, x, y, step x, step y, angle, shot pattern, fire interval, mount sprite (-1), script
MOUNTS = {0: (0, -12, 2, 2, 0, 0, 6), 1: (0, 12, 2, 2, 0, 1, 40), 2: (-20, 0, 2, 2, 0, 0, 8), 3: (20, 0, 2, 2, 0, 0, 8)}
machines = table([s16(i) + s16(m[0]) + s16(m[1]) + s8(m[2]) + s8(m[3]) + s16(m[4]) + s16(m[5]) + s8(m[6]) + s8(-1) + lst([-1])
                  for i, m in [(i, MOUNTS.get(i, MOUNTS[0])) for i in range(148)]])
fires = table([])


def roles(sprite):
    # id, spare, life, score, box left/top/right/bottom, physics id, mounts, sprite ids, fire levels
    return table([s16(i) + s8(0) + s32(15) + s32(0) + s16(12) + s16(12) + s16(24) + s16(24) + s8(0)
                  + lst([0, 0, 0, 0, 2, 3]) + lst([sprite]) + lst([0] * 6) for i in range(3)])


# enemies: id, spare, life, score, physics id, mounts, path, sprite ids, second path, pickups, spare
enemies = table([s16(1) + s8(0) + s32(3) + s32(100) + s32(1) + lst([1]) + lst([0]) + lst([10]) + lst([-1]) + lst([0]) + s16(0),
                 s16(2) + s8(0) + s32(5) + s32(200) + s32(1) + lst([1]) + lst([1]) + lst([11]) + lst([-1]) + lst([3]) + s16(0)])
# bomb: mode 3, bullet ids, x, y, frame of each blast
bombs = table([s8(3) + lst([2, 2, 2, 2, 2, 2]) + lst([60, 180, 120, 60, 180, 120]) + lst([80, 80, 160, 240, 240, 160])
               + lst([2, 4, 6, 8, 10, 12])])
# queues: index, enemy ids, kinds, dx, dy, charge, delay
queues = table([s16(0) + lst([1, 1, 1]) + lst([1, 1, 1]) + lst([-60, 0, 60]) + lst([0, -30, 0]) + lst([0, 0, 0]) + lst([0, 20, 40]),
                s16(1) + lst([2, 2]) + lst([1, 1]) + lst([-40, 40]) + lst([0, 0]) + lst([0, 0]) + lst([0, 30])])
# pickups: group, type (0 fire, 1 bomb, 2 energy, 3 score), sprite id, effect, x, y, width, height
# (sprite ids 18, 19 and 32: the ones every stage loads, SpriteGame.loadMapResources)
items = table([s8(0) + s8(0) + s8(18) + s8(17) + s32(0) + s32(0) + s8(16) + s8(16),
               s8(1) + s8(1) + s8(19) + s8(27) + s32(0) + s32(0) + s8(16) + s8(16),
               s8(2) + s8(2) + s8(32) + s8(18) + s32(0) + s32(0) + s8(16) + s8(16),
               s8(3) + s8(3) + s8(18) + s8(12) + s32(0) + s32(0) + s8(16) + s8(16)])
write("data/db.pak", pack([("1_bullet", bullets), ("2_wuli", planes), ("4_machine", machines), ("5_fire", fires),
                           ("6_role", roles(1)), ("92_role2", roles(2)), ("93_role3", roles(3)), ("7_enemy", enemies),
                           ("8_bomb", bombs), ("9_queue", queues), ("91_item", items)]))


# ---- ai.dat: behaviour i is AI id i; rows [opcode, operands...]
def rows(rs):
    return s16(len(rs)) + b"".join(s16(len(r)) + b"".join(s16(v) for v in r) for r in rs)


ai = [[[2, lit(0), lit(30)], [1, lit(120), lit(420)]],          # fire, then fly down and away
      [[2, lit(0), lit(20)], [1, lit(200), lit(120)], [1, lit(40), lit(420)]]]
write("data/ai.dat", s16(len(ai)) + b"".join(s16(0) + rows(b) for b in ai) + s16(0) + s16(0) + s16(0))

# ---- shot.dat: pattern i = [raw, bullet, dx, dy, angle, speed, fire at, loop, accel, limit, follow]
# angles: 0 up, 90 right, 180 down; above 360 aims at the player
# the player's shot speed is ints[0] (operand 0x8000|0), the table read after the shots
shots = [[[0, lit(0), lit(0), lit(-10), lit(0), 0x8000 - 0x10000, lit(0), lit(0), lit(0), lit(0), lit(0)]],
         [[0, lit(1), lit(0), lit(10), lit(361), lit(5), lit(0), lit(0), lit(0), lit(0), lit(0)]]]
write("data/shot.dat", s16(len(shots)) + b"".join(s16(0) + rows(s) for s in shots) + s16(0) + s16(1) + s32(12) + s16(0))


# ---- scenes: one entry a stage; the plane enters (50), waves (48), the level clock (49), results (55),
#      next stage (52)
def stage(n):
    nodes = [[50, lit(120), lit(250)], [48, lit(0), 0], [49, lit(150)], [48, lit(1), 1], [49, lit(300)], [55], [52, lit(n + 1 if n < 9 else 99)]]
    text = b"x expression,true"
    out = s8(0)                                                          # unused rows
    speed = 0 if n < 4 else (1 if n < 6 else 2)  # scroll layer: its map image (6/3, 6/7) is the one the stage loads
    out += s16(4) + s16(lit(0)) + s16(lit(speed)) + s16(lit(0)) + s16(lit(0))  # settings: speed, backdrop 0
    out += s16(0)                                                        # tables
    out += s16(1) + s16(4) + s16(lit(1)) + s16(lit(-1)) + s16(0) + s16(-0x2000) + rows(nodes)
    out += s16(1) + s16(len(text)) + text                                # strings
    out += s16(0)                                                        # ints
    return out + rows([[120, 0], [120, 0]])                              # arrays: spawn points


write("scene/sPackage.dat", pack([(str(n), stage(n)) for n in range(10)]))
write("scene/global.dat", bytes(9))

# ---- pay points: yuan per SMS # body # number # item type # total yuan # re-arm # name # description
POINTS = ["神秘超级战机", "僚机", "终极防御", "保险", "无尽能量", "终极武器", "关卡包", "保险补给", "2号战机"]
lines = ["计费点", "每元#内容#号码#类型#总价#重置#名称#说明"]
for i, name in enumerate(POINTS):
    lines.append("2#FJ%02d#1065800000#%d#%d#0#%s#开启“%s”。" % (i, i, 4 if i in (0, 6) else 2, name, name))
write("payPoint.txt", "\n".join(lines).encode("utf-8"))

# ---- music: a one-note standard MIDI file
track = b"\x00\x90\x3c\x40\x60\x80\x3c\x00\x00\xff\x2f\x00"
write("mid/0.mid", b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track)
