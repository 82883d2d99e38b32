/**
 * Mutable pair of shorts, both 0 until assigned. The fields are set directly within the package.
 */
public final class ShortPair {
	short first  = 0;
	short second = 0;
}
