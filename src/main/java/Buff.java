/**
 * Stats subtype carrying amount, kind, stacks, timer, priority level, duration and flags for one
 * buff.
 */
public final class Buff extends Stats {
	private short amount        = 0;
	private byte  kind          = 0x00;
	private byte  stacks        = 0x00;
	private byte  timer         = 0x00;
	/**
	 * Priority level and duration start at -1, unlike the other fields, which start at 0.
	 */
	private byte  priorityLevel = -1;
	private short duration      = -1;
	private byte  flags;

	public final void setAmount(short amount) {
		this.amount = amount;
	}

	public final short getAmount() {
		return this.amount;
	}

	public final void setKind(byte kind) {
		this.kind = kind;
	}

	public final byte getKind() {
		return this.kind;
	}

	public final void setStacks(byte stacks) {
		this.stacks = stacks;
	}

	public final byte getStacks() {
		return this.stacks;
	}

	public final void setTimer(byte timer) {
		this.timer = timer;
	}

	public final void setPriorityLevel(byte priorityLevel) {
		this.priorityLevel = priorityLevel;
	}

	public final byte getPriorityLevel() {
		return this.priorityLevel;
	}

	public final void setDuration(short duration) {
		this.duration = duration;
	}

	public final short getDuration() {
		return this.duration;
	}

	public final void setFlags(byte flags) {
		this.flags = flags;
	}

	public final byte getFlags() {
		return this.flags;
	}
}
