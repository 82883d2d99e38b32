/**
 * Holds five numeric values, kind and level as bytes and power, speed and range as shorts. Each
 * starts at zero and is read and written only through its paired getter and setter, which store
 * whatever they are given without checks.
 */
public final class Attributes {

    private byte kind = 0;
    private byte level = 0;
    private short power = 0;
    private short speed = 0;
    private short range = 0;

	
    public final void setKind(final byte kind) {
        this.kind = kind;
    }
	
    public final byte getKind() {
        return kind;
    }
	
    public final void setLevel(final byte level) {
        this.level = level;
    }
	
    public final byte getLevel() {
        return level;
    }
	
    public final void setPower(final short power) {
        this.power = power;
    }
	
    public final short getPower() {
        return power;
    }
	
    public final void setSpeed(final short speed) {
        this.speed = speed;
    }
	
    public final short getSpeed() {
        return speed;
    }
	
    public final void setRange(final short range) {
        this.range = range;
    }
	
    public final short getRange() {
        return range;
    }
    
}
