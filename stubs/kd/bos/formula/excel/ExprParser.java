// Stand-in for the platform's formula engine: parses an Excel-style formula into an Expr tree.
// Grammar (lowest first): or, and, not, comparison (= == <> != < <= > >=), &, + -, * / %, ^,
// unary -, then numbers, "text" or 'text', true / false / null, field names with dots, calls
// NAME(args) and parentheses. Keywords are case-insensitive; a leading '=' is ignored.
package kd.bos.formula.excel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExprParser {

    private final String src;
    private int pos;

    private ExprParser(String src) {
        this.src = src;
    }

    /** Parses the formula; bad syntax throws IllegalArgumentException. */
    public static Expr parse(String formula) {
        if (formula == null || formula.trim().isEmpty()) {
            throw new IllegalArgumentException("Empty formula");
        }
        ExprParser p = new ExprParser(formula);
        p.skipSpaces();
        if (p.peek() == '=' && p.peekAt(1) != '=') {
            p.pos++;
        }
        Expr expr = p.parseOr();
        p.skipSpaces();
        if (p.pos < p.src.length()) {
            throw p.error("Unexpected '" + p.src.charAt(p.pos) + "'");
        }
        return expr;
    }

    private Expr parseOr() {
        Expr left = parseAnd();
        while (keyword("or") || symbol("||")) {
            left = new Expr.Binary("or", left, parseAnd());
        }
        return left;
    }

    private Expr parseAnd() {
        Expr left = parseNot();
        while (keyword("and") || symbol("&&")) {
            left = new Expr.Binary("and", left, parseNot());
        }
        return left;
    }

    private Expr parseNot() {
        skipSpaces();
        if (keyword("not") || (peek() == '!' && peekAt(1) != '=' && symbol("!"))) {
            return new Expr.Unary("not", parseNot());
        }
        return parseComparison();
    }

    private Expr parseComparison() {
        Expr left = parseConcat();
        while (true) {
            String op = null;
            for (String[] s : new String[][] {{"==", "="}, {"<>", "<>"}, {"!=", "<>"}, {"<=", "<="}, {">=", ">="},
                    {"=", "="}, {"<", "<"}, {">", ">"}}) {
                if (symbol(s[0])) {
                    op = s[1];
                    break;
                }
            }
            if (op == null) {
                return left;
            }
            left = new Expr.Binary(op, left, parseConcat());
        }
    }

    private Expr parseConcat() {
        Expr left = parseAdditive();
        while (peekAfterSpaces() == '&' && peekAt(1) != '&') {
            pos++;
            left = new Expr.Binary("&", left, parseAdditive());
        }
        return left;
    }

    private Expr parseAdditive() {
        Expr left = parseTerm();
        while (true) {
            char c = peekAfterSpaces();
            if (c != '+' && c != '-') {
                return left;
            }
            pos++;
            left = new Expr.Binary(String.valueOf(c), left, parseTerm());
        }
    }

    private Expr parseTerm() {
        Expr left = parsePower();
        while (true) {
            char c = peekAfterSpaces();
            if (c != '*' && c != '/' && c != '%') {
                return left;
            }
            pos++;
            left = new Expr.Binary(String.valueOf(c), left, parsePower());
        }
    }

    private Expr parsePower() {
        Expr left = parseUnary();
        if (peekAfterSpaces() == '^') {
            pos++;
            return new Expr.Binary("^", left, parsePower());
        }
        return left;
    }

    private Expr parseUnary() {
        char c = peekAfterSpaces();
        if (c == '-') {
            pos++;
            return new Expr.Unary("-", parseUnary());
        }
        if (c == '+') {
            pos++;
            return parseUnary();
        }
        return parsePrimary();
    }

    private Expr parsePrimary() {
        char c = peekAfterSpaces();
        int start = pos;
        if (c == '(') {
            pos++;
            Expr inner = parseOr();
            expect(')');
            return inner;
        }
        if (c == '"' || c == '\'') {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= src.length()) {
                    throw error("Unclosed string");
                }
                char ch = src.charAt(pos++);
                if (ch == c) {
                    if (peek() == c) {
                        sb.append(c);
                        pos++;
                        continue;
                    }
                    break;
                }
                sb.append(ch);
            }
            return new Expr.Literal(sb.toString(), src.substring(start, pos));
        }
        if (Character.isDigit(c) || (c == '.' && Character.isDigit(peekAt(1)))) {
            while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.')) {
                pos++;
            }
            if (pos < src.length() && (src.charAt(pos) == 'e' || src.charAt(pos) == 'E')) {
                int save = pos++;
                if (peek() == '+' || peek() == '-') {
                    pos++;
                }
                if (!Character.isDigit(peek())) {
                    pos = save;
                }
                while (Character.isDigit(peek())) {
                    pos++;
                }
            }
            String text = src.substring(start, pos);
            try {
                return new Expr.Literal(new BigDecimal(text), text);
            } catch (NumberFormatException e) {
                throw error("Bad number " + text);
            }
        }
        if (isNameStart(c)) {
            while (pos < src.length() && (isNamePart(src.charAt(pos))
                    || (src.charAt(pos) == '.' && pos + 1 < src.length() && isNamePart(src.charAt(pos + 1))))) {
                pos++;
            }
            String name = src.substring(start, pos);
            if (peekAfterSpaces() == '(') {
                pos++;
                List<Expr> args = new ArrayList<>();
                if (peekAfterSpaces() != ')') {
                    do {
                        args.add(parseOr());
                    } while (symbol(","));
                }
                expect(')');
                return new FunCall(name, args.toArray(new Expr[0]));
            }
            switch (name.toLowerCase()) {
                case "true":
                    return new Expr.Literal(Boolean.TRUE, "true");
                case "false":
                    return new Expr.Literal(Boolean.FALSE, "false");
                case "null":
                    return new Expr.Literal(null, "null");
                case "and":
                case "or":
                case "not":
                    throw error("Operand expected but '" + name + "' found");
                default:
                    return new Expr.Symbol(name);
            }
        }
        throw error(pos >= src.length() ? "Unexpected end of formula" : "Unexpected '" + c + "'");
    }

    // ---- lexing helpers ----------------------------------------------------------------------

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '$';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private void skipSpaces() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
            pos++;
        }
    }

    private char peek() {
        return pos < src.length() ? src.charAt(pos) : '\0';
    }

    private char peekAt(int offset) {
        return pos + offset < src.length() ? src.charAt(pos + offset) : '\0';
    }

    private char peekAfterSpaces() {
        skipSpaces();
        return peek();
    }

    private boolean symbol(String s) {
        skipSpaces();
        if (src.startsWith(s, pos)) {
            pos += s.length();
            return true;
        }
        return false;
    }

    /** Consumes a keyword that stands as a whole word. */
    private boolean keyword(String word) {
        skipSpaces();
        int end = pos + word.length();
        if (end <= src.length() && src.regionMatches(true, pos, word, 0, word.length())
                && (end == src.length() || !isNamePart(src.charAt(end)) && src.charAt(end) != '.')) {
            pos = end;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (peekAfterSpaces() != c) {
            throw error("'" + c + "' expected");
        }
        pos++;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + " in formula: " + src);
    }
}
