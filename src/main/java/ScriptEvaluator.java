/*
 * Evaluates the string expressions of a text script and decodes packed 16-bit operands that index
 * into string, int and array tables. evalLogic splits on & (and) and @ (or), with ! for not.
 * evalCondition compares two sides with <, =, > or ~ (not equal). evalArith handles + - * / % with
 * ^ as unary minus. evalInt resolves single values: integer literals, event[n], point[n], temp,
 * choice and money. Script state lives in eventFlags and tempValue, written through setValue, and
 * unresolvable values print a message and yield Integer.MAX_VALUE.
 */
import java.util.Vector;

public final class ScriptEvaluator {
	/**
	 * 100 byte flags addressed as event[n], so n must lie in 0 to 99.
	 */
	static byte[] eventFlags = new byte[100];
	static int tempValue;
	/**
	 * Shared scratch flags: evalLogic and evalArith copy them into locals before recursing,
	 * because nested calls overwrite them.
	 */
	private static boolean negated = false;
	private static boolean unaryNegated = false;

	/**
	 * Only true, or KEY_OK while GameScreen.keyHeld is set, yields true; any other token reads as
	 * false.
	 */
	private static boolean parseBoolean(String token) {
		token = token.trim();
		if (token.equals("true")) {
			return true;
		}
		if (token.equals("false")) {
			return false;
		}
		if (token.equals("KEY_OK")) {
			return GameScreen.keyHeld;
		}
		return false;
	}

	static int evalInt(String token) {
		String original = token;
		token = token.trim();
		// A literal is tried first, then name[index] forms, then plain names. The index goes
		// through evalInt, so it may be a literal or a name such as temp, but not arithmetic.
		try {
			return Integer.parseInt(token);
		} catch (NumberFormatException notANumber) {
			String[] parts;
			if ((parts = splitIndexed(token)) != null) {
				String id = parts[0];
				int index = evalInt(parts[1]);
				if (id.equals("event")) {
					return eventFlags[index];
				}
				int value;
				if (id.equals("point")) {
					// point[n] is 1 when SmsPurchase.canSend(n) holds, else 0.
					if (!SmsPurchase.canSend(index)) {
						return 0;
					}
					value = 1;
				} else {
					System.out.println(new StringBuffer()
							.append("get array value error !!!   ").append(id)
							.toString());
					value = Integer.MAX_VALUE;
				}
				return value;
			}
			if (token.equals("temp")) {
				return tempValue;
			}
			// choice is matched in any letter case, unlike the other names; money is always 0.
			if (token.toLowerCase().equals("choice")) {
				return GameScreen.menuSelection;
			}
			if (token.equals("money")) {
				return 0;
			}
			System.out.println(new StringBuffer()
					.append("get int value error !!!     ").append(original)
					.toString());
			return Integer.MAX_VALUE;
		}
	}

	static void setValue(String target, String expr) {
		// The expression is evaluated before the target is checked. Only event[n] and temp are
		// writable; event values are stored as bytes, so 300 is kept as 44, and other plain names
		// are ignored without a message.
		String[] parts = splitIndexed(target);
		int value = evalArith(expr);
		if (parts != null) {
			String id = parts[0];
			int index = evalInt(parts[1]);
			if (id.equals("event")) {
				eventFlags[index] = (byte) value;
				return;
			}
			System.out.println(new StringBuffer()
					.append("set array value error !!!    ").append(id)
					.toString());
			return;
		}
		if (target.equals("temp")) {
			tempValue = evalArith(expr);
		}
	}

	static String[] splitTokens(String text, String sep) {
		// Tokens are trimmed, a carriage return just before a separator is dropped, and empty
		// tokens are skipped, so splitting "int  x" on a space gives only int and x.
		Vector result = new Vector();
		int prev = 0;
		boolean done = false;
		while (!done) {
			int idx;
			if ((idx = text.indexOf(sep, prev)) == -1) {
				idx = text.length();
				done = true;
			}
			int end = idx;
			if (idx > 0 && text.charAt(idx - 1) == '\r') {
				end = idx - 1;
			}
			String token;
			if (!(token = text.substring(prev, end).trim()).equals("")) {
				result.addElement(token);
			}
			prev = idx + 1;
		}
		String[] arr = new String[result.size()];
		result.copyInto(arr);
		return arr;
	}

	/**
	 * event[3] gives event and 3, using the first [ and the first ].
	 */
	private static String[] splitIndexed(String expr) {
		int bracket;
		if ((bracket = expr.indexOf("[")) == -1) {
			return null;
		}
		String[] parts = new String[2];
		parts[0] = expr.substring(0, bracket);
		parts[1] = expr.substring(bracket + 1, expr.indexOf("]"));
		return parts;
	}

	private static boolean evalCondition(String cond) {
		// opIndex ends at the last of >, <, = or ~, and the comparison splits there: temp>3
		// compares evalArith of temp with 3.
		int opIndex = -1;
		for (int i = 0; i < cond.length(); i++) {
			char ch;
			if ((ch = cond.charAt(i)) == '>' || ch == '<' || ch == '='
					|| ch == '~') {
				opIndex = i;
			}
		}
		if (opIndex == -1) {
			// With no comparison, a ! anywhere drops the first character and negates the rest:
			// !KEY_OK is true while the key is up.
			if (cond.indexOf('!') != -1) {
				if (!parseBoolean(cond.substring(1, cond.length()))) {
					return true;
				}
				return false;
			}
			return parseBoolean(cond);
		}
		String left = cond.substring(0, opIndex);
		String right = cond.substring(opIndex + 1, cond.length());
		boolean result = false;
		switch (cond.charAt(opIndex)) {
		case '<':
			result = evalArith(left) < evalArith(right);
			break;
		case '=':
			result = evalArith(left) == evalArith(right);
			break;
		case '>':
			result = evalArith(left) > evalArith(right);
			break;
		case '~':
			result = evalArith(left) != evalArith(right);
			break;
		}
		return result;
	}

	static boolean evalLogic(String original) {
		boolean done = false;
		boolean resultB = false;
		String expr = original;
		while (!done) {
			String next = expr;
			int depth = 0;
			negated = false;
			int prefixLen = 0;
			// Leading ! signs are counted. If a parenthesised group then runs to the end, an odd
			// count keeps the group with one pending negation. An even count cancels, stripping
			// the run and the outer parentheses, so !!(a) becomes a.
			for (int i = 0; i < next.length()
					&& next.charAt(i) == '!' && i == prefixLen; i++) {
				prefixLen++;
			}
			if (next.charAt(prefixLen) == '(') {
				depth++;
				for (int j = prefixLen + 1;; j++) {
					// the whole expression is one parenthesised group
					if (j >= next.length()) {
						if (negated = (prefixLen % 2 != 0)) {
							next = next.substring(prefixLen, next.length());
						} else {
							next = next.substring(prefixLen + 1, next.length()
									- 1);
						}
						break;
					}
					char ch;
					if ((ch = next.charAt(j)) == '(') {
						depth++;
					} else if (ch == ')') {
						depth--;
					}
					// A group that closes before the end, as in (a)&b, is not the whole expression
					// and is left for the split below.
					if (depth == 0 && j < next.length() - 1) {
						break;
					}
				}
			}
			boolean hasNot = negated;
			int splitPos = -1;
			depth = 0;
			for (int k = 0; k < next.length(); k++) {
				char ch;
				if ((ch = next.charAt(k)) == '(') {
					depth++;
				} else if (ch == ')') {
					depth--;
				}
				// The first & or @ outside parentheses splits the expression and both halves
				// recurse, so there is no precedence: a@b&c means a or (b and c), a&b@c means a
				// and (b or c). Both halves are evaluated before combining.
				if (k > 0 && depth == 0 && (ch == '&' || ch == '@')) {
					splitPos = k;
					break;
				}
			}
			if (splitPos == -1) {
				boolean hasLogicOp = false;
				for (int m = 0; m < next.length(); m++) {
					char ch;
					if ((ch = next.charAt(m)) == '&' || ch == '@' || ch == '(') {
						hasLogicOp = true;
						break;
					}
				}
				// With no split but a parenthesis left, the group is negated recursively or parsed
				// again on the next loop; plain text goes to evalCondition.
				if (hasLogicOp) {
					if (hasNot) {
						if (!evalLogic(next)) {
							return true;
						}
						return false;
					}
					expr = next;
				} else if (hasNot) {
					if (!evalCondition(next)) {
						return true;
					}
					return false;
				} else {
					return evalCondition(next);
				}
			} else {
				boolean leftVal = evalLogic(next.substring(0, splitPos));
				char op = next.charAt(splitPos);
				boolean rightVal = evalLogic(next.substring(splitPos + 1, next
						.length()));
				switch (op) {
				case '&':
					resultB = leftVal && rightVal;
					break;
				case '@':
					resultB = leftVal || rightVal;
					break;
				}
				done = true;
			}
		}
		return resultB;
	}

	private static int evalArith(String expr) {
		boolean done = false;
		int resultI = 0;
		String current = expr;
		while (!done) {
			String next = current;
			int depth = 0;
			unaryNegated = false;
			int prefixLen = 0;
			// Any run of leading ^ sets a single negation; with no group after it the run is
			// stripped, so ^5 evaluates to -5.
			for (int i = 0; i < next.length()
					&& next.charAt(i) == '^' && i == prefixLen; i++) {
				prefixLen++;
				unaryNegated = true;
			}
			if (next.charAt(prefixLen) == '(') {
				depth++;
				for (int j = prefixLen + 1;; j++) {
					// the whole expression is one parenthesised group
					if (j >= next.length()) {
						// ^(2+3) keeps the parentheses and negates the recursive result, giving
						// -5; (2+3) just drops them.
						if (unaryNegated) {
							next = next.substring(prefixLen, next.length());
						} else {
							next = next.substring(prefixLen + 1, next.length()
									- 1);
						}
						break;
					}
					char ch;
					if ((ch = next.charAt(j)) == '(') {
						depth++;
					} else if (ch == ')') {
						depth--;
					}
					if (depth == 0 && j < next.length() - 1) {
						break;
					}
				}
			} else if (unaryNegated) {
				next = next.substring(prefixLen, next.length());
			}
			boolean hasCaret = unaryNegated;
			int splitPos = -1;
			depth = 0;
			// Splitting at the last operator makes chains left-associative: 10-3-2 becomes
			// (10-3)-2 = 5, and 2+3*4 splits at + to give 14. A - is always read as subtraction,
			// so negative operands are written with ^.
			for (int k = 0; k < next.length(); k++) {
				char ch;
				if ((ch = next.charAt(k)) == '(') {
					depth++;
				} else if (ch == ')') {
					depth--;
				}
				// the last + or - outside brackets, else the last * / or %: left to right, * / % first
				if (depth == 0
						&& (ch == '+' || ch == '-' || (ch == '*' || ch == '/' || ch == '%')
								&& (splitPos == -1 || next.charAt(splitPos) != '+' && next.charAt(splitPos) != '-'))) {
					splitPos = k;
				}
			}
			if (splitPos == -1) {
				boolean hasArithOp = false;
				for (int m = 0; m < next.length(); m++) {
					char ch;
					if ((ch = next.charAt(m)) == '+' || ch == '-'
							|| ch == '*' || ch == '/' || ch == '%'
							|| ch == '^' || ch == '(') {
						hasArithOp = true;
						break;
					}
				}
				// With no operator left, a bare token goes to evalInt, negated if a ^ was
				// stripped.
				if (hasArithOp) {
					if (hasCaret) {
						return -evalArith(next);
					}
					current = next;
				} else if (hasCaret) {
					return -evalInt(next);
				} else {
					return evalInt(next);
				}
			} else {
				// a stripped ^ still negates the first operand
				int leftVal = evalArith((hasCaret && next.charAt(0) != '^' ? "^" : "")
						+ next.substring(0, splitPos));
				char op = next.charAt(splitPos);
				int rightVal = evalArith(next.substring(splitPos + 1, next
						.length()));
				// / and % are Java integer operations, so 7/2 is 3 and -7%3 is -1.
				switch (op) {
				case '*':
					resultI = leftVal * rightVal;
					break;
				case '+':
					resultI = leftVal + rightVal;
					break;
				case '-':
					resultI = leftVal - rightVal;
					break;
				case '/':
					resultI = leftVal / rightVal;
					break;
				case '%':
					resultI = leftVal % rightVal;
					break;
				}
				done = true;
			}
		}
		return resultI;
	}

	static int decodeIntOperand(short enc, String[] strArr, int[] intArr) {
		// The top three bits pick the kind and the low 13 bits carry the value; the & 7 removes
		// the sign extension of the short. Example: -24564, bit pattern 0xA00C, has kind 5 and
		// value 12, so the result is 12.
		int type = enc >> 13 & 7;
		int value = enc & 8191;
		// Kind 0 evaluates strArr[value] through evalInt, 4 reads intArr, 5 and 6 give the value
		// and its negation, and every other kind gives Integer.MAX_VALUE.
		switch (type) {
		case 0:
			System.out.println(new StringBuffer().append("exp[value]:: ")
					.append(strArr[value]).toString());
			return evalInt(strArr[value]);
		case 1:
		case 2:
		case 3:
		default:
			return Integer.MAX_VALUE;
		case 4:
			return intArr[value];
		case 5:
			return value;
		case 6:
			return -value;
		}
	}

	static boolean decodeBoolOperand(short enc, String[] strArr) {
		int type = enc >> 13 & 7;
		int value = enc & 8191;
		// Kind 7 is a literal where value 0 means true and anything else false; kind 1 runs
		// evalLogic on strArr[value]; all other kinds give false.
		switch (type) {
		case 7:
			if (value == 0) {
				return true;
			}
			return false;
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		default:
			return false;
		case 1:
			return evalLogic(strArr[value]);
		}
	}

	static String decodeText(short enc, String[] strArr) {
		int index;
		// A value of 8191, all 13 bits set, means no text and returns the string "null".
		if ((index = enc & 8191) == 8191) {
			return "null";
		}
		String text = strArr[index];
		StringBuffer sb = new StringBuffer();
		boolean inLiteral = true;
		StringBuffer curToken = new StringBuffer();
		// Text outside braces is copied. {int expr} becomes evalInt of its second word, {str ...}
		// an error marker, and any other brace content nothing. With temp 7, "Score {int temp}"
		// gives Score 7.
		for (int i = 0; i < text.length(); i++) {
			char ch;
			if ((ch = text.charAt(i)) == '{') {
				inLiteral = false;
			} else if (ch == '}') {
				inLiteral = true;
				String[] args;
				if ((args = splitTokens(curToken.toString(), " "))[0]
						.equals("int")) {
					sb.append(evalInt(args[1]));
				} else if (args[0].equals("str")) {
					sb.append("!!!error string!!!");
				}
				curToken = new StringBuffer();
			} else {
				if (inLiteral) {
					sb.append(ch);
				} else {
					curToken.append(ch);
				}
			}
		}
		return sb.toString();
	}

	static short[] decodeArray(short enc, short[][] arrTable) {
		int index;
		// 8191 marks no array and returns null; any other value selects that row of arrTable.
		if ((index = enc & 8191) == 8191) {
			return null;
		}
		return arrTable[index];
	}
}
