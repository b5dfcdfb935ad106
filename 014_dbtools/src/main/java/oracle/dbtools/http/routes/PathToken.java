/*
 * Models one element of a parsed route pattern (a literal segment, a '/' separator, a glob, or a
 * single or comma-separated compound parameter) and matches it against a raw path from a given
 * offset. Every matching method returns the offset just after the text it consumed, or -1 for no
 * match, so a caller can feed each token's result to the next token, as PathTokenPattern.matches
 * does. The decode path applies the same rules but also writes captured values into a multimap
 * builder, URL-decoded when asked. Both fields are final, and the glob and separator tokens are
 * shared singletons handed out by the static factories.
 */
package oracle.dbtools.http.routes;

import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap.Builder;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.http.routes.RoutePattern.ParameterModifier;

public class PathToken {
    public enum Type {
        COMPOUND_PARAMETER, GLOB, LITERAL, PARAMETER, SEPARATOR
    }

    private final Type type;
    /**
     * Holds the String text for LITERAL, a Pair of name and modifier for PARAMETER, a Pair of
     * names and modifier for COMPOUND_PARAMETER, and null for GLOB and SEPARATOR; the accessors
     * cast it according to type.
     */
    private final Object value;

    private PathToken(final Type type, final Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public boolean equals(final Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        if(getClass() != obj.getClass()) {
            return false;
        }
        final PathToken other = (PathToken)obj;
        if(this.type != other.type) {
            return false;
        }
        if(this.value == null) {
            if(other.value != null) {
                return false;
            }
        } else if(!this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the same two fields that equals compares, so equal tokens get equal hash codes.
        result = (prime * result) + ((this.type == null) ? 0 : this.type.hashCode());
        result = (prime * result) + ((this.value == null) ? 0 : this.value.hashCode());
        return result;
    }

    /**
     * Only parameter tokens carry a modifier, and null means a plain parameter that needs a
     * non-empty segment. Any other type throws IllegalStateException naming the type.
     */
    public ParameterModifier modifier() {
        if(Type.PARAMETER.equals(this.type)) {
            @SuppressWarnings("unchecked")
            final Pair<String, ParameterModifier> pair = (Pair<String, ParameterModifier>) this.value;
            return pair.second();
        }
        if(Type.COMPOUND_PARAMETER.equals(this.type)) {
            @SuppressWarnings("unchecked")
            final Pair<Iterable<String>, ParameterModifier> pair = (Pair<Iterable<String>, ParameterModifier>) this.value;
            return pair.second();
        }
        throw new IllegalStateException(this.type.name());
    }

    /**
     * Valid only for PARAMETER; a compound parameter's names come from names() instead.
     */
    public String name() {
        if(Type.PARAMETER.equals(this.type)) {
            @SuppressWarnings("unchecked")
            final Pair<String, ParameterModifier> pair = (Pair<String, ParameterModifier>) this.value;
            return pair.first();
        }
        throw new IllegalStateException(this.type.name());
    }

    public Iterable<String> names() {
        if(Type.COMPOUND_PARAMETER.equals(this.type)) {
            @SuppressWarnings("unchecked")
            final Pair<Iterable<String>, ParameterModifier> pair = (Pair<Iterable<String>, ParameterModifier>) this.value;
            return pair.first();
        }
        throw new IllegalStateException(this.type.name());
    }

    @Override
    public String toString() {
        // Renders the token in route pattern syntax: a parameter named id with no modifier prints
        // as :id, and a compound of a and b prints as :a,b, each followed by the modifier symbol
        // when there is one.
        switch(this.type) {
            case GLOB:
                return "*";
            case SEPARATOR:
                return "/";
            case LITERAL:
                return (String)this.value;
            case PARAMETER:
                @SuppressWarnings("unchecked")
                final Pair<String, ParameterModifier> param = (Pair<String, ParameterModifier>)this.value;
                final String name = param.first();
                final ParameterModifier modifier = param.second();
                final StringBuilder builder = new StringBuilder();
                builder.append(':');
                builder.append(name);
                if(modifier != null) {
                    builder.append(modifier.symbol());
                }
                return builder.toString();
            case COMPOUND_PARAMETER:
                @SuppressWarnings("unchecked")
                final Pair<Iterable<String>, ParameterModifier> compound = (Pair<Iterable<String>, ParameterModifier>)this.value;
                final Iterable<String> names = compound.first();
                final ParameterModifier op = compound.second();
                final StringBuilder builder2 = new StringBuilder();
                builder2.append(':');
                builder2.append(Iterables.join(names, ","));
                if(op != null) {
                    builder2.append(op.symbol());
                }
                return builder2.toString();
            default:
                throw new IllegalStateException();
        }
    }

    public Type type() {
        return this.type;
    }

    /**
     * Like matches, but also adds the captured values to parameters, URL-decoded when decode is set.
     * A compound parameter value is split on commas before its parts are decoded.
     */
    int decode(final boolean decode, final String text, final int offset, final Builder<String, String> parameters) {
        int result = -1;
        // Fails before any dispatch when offset is at or past the end, unless the token may match
        // empty there; see endOfString.
        if(endOfString(text, offset)) {
            return -1;
        }
        switch(this.type) {
            case GLOB:
                result = decodeGlob(decode, text, offset, parameters);
                break;
            // Separators and literals capture nothing, so they reuse the plain matching code.
            case SEPARATOR:
                result = matchesSeparator(text, offset);
                break;
            case LITERAL:
                result = matchesLiteral(text, offset);
                break;
            case PARAMETER:
                result = decodeParameter(decode, text, offset, parameters);
                break;
            case COMPOUND_PARAMETER:
                result = decodeCompoundParameter(decode, text, offset, parameters);
                break;
        }
        return result;
    }

    /**
     * Returns the offset just past the consumed text, or -1, without capturing anything.
     */
    int matches(final String text, final int offset) {
        int result = -1;
        if(endOfString(text, offset)) {
            return -1;
        }
        switch(this.type) {
            case GLOB:
                result = matchesGlob(text, offset);
                break;
            case SEPARATOR:
                result = matchesSeparator(text, offset);
                break;
            case LITERAL:
                result = matchesLiteral(text, offset);
                break;
            case PARAMETER:
                result = matchesParameter(text, offset);
                break;
            case COMPOUND_PARAMETER:
                result = matchesCompoundParameter(text, offset);
                break;
        }
        return result;
    }

    /**
     * With no modifier or with OPTIONAL the value stops at the next '/', while EAGER takes the
     * rest of the path, slashes included. For names a,b at offset 1 of "/x,y/z", end is 4, the
     * value is "x,y", and the builder gets a=x and b=y.
     */
    private int decodeCompoundParameter(final boolean decode, final String text, final int offset, final Builder<String, String> parameters) {
        final RoutePattern.ParameterModifier modifier = modifier();
        int end = -1;
        if(modifier == null) {
            end = nextSeparator(text, offset);
        } else if(RoutePattern.ParameterModifier.OPTIONAL == modifier) {
            end = nextSeparator(text, offset);
        } else if(RoutePattern.ParameterModifier.EAGER == modifier) {
            end = text.length();
        }
        if(end == -1) {
            return -1;
        }
        final String value = text.substring(offset, end);
        // Only an OPTIONAL token may capture an empty value, which happens at the end of the path
        // or just before a '/'.
        if(value.isEmpty() && (RoutePattern.ParameterModifier.OPTIONAL != modifier)) {
            return -1;
        }
        final Map<String, String> components = parseCompoundParameter(value);
        // A null map means there were more comma parts than names, which counts as a mismatch.
        if(components == null) {
            return -1;
        }
        for(final Map.Entry<String, String> parameter : components.entrySet()) {
            // Each part is decoded after the split on raw commas, so an encoded comma stays inside
            // its part instead of splitting it.
            parameters.add(parameter.getKey(), decode ? URLEncoding.decode(parameter.getValue()) : parameter.getValue());
        }
        return end;
    }

    /**
     * Records two values: $glob_prefix, the text before offset (empty when offset is 0), and *,
     * everything from offset on. For "/a/b/c" at offset 3 these are "/a/" and "b/c", and the whole
     * remainder is consumed.
     */
    private int decodeGlob(final boolean decode, final String text, final int offset, final Builder<String, String> parameters) {
        String prefix = "";
        if(offset > 0) {
            prefix = text.substring(0, offset);
            prefix = decode ? URLEncoding.decode(prefix) : prefix;
        }
        parameters.add("$glob_prefix", prefix);
        String value = text.substring(offset);
        value = decode ? URLEncoding.decode(value) : value;
        parameters.add("*", value);
        return text.length();
    }

    /**
     * Uses the same bounds and empty-value rule as decodeCompoundParameter, but stores the whole
     * value under the single parameter name.
     */
    private int decodeParameter(final boolean decode, final String text, final int offset, final Builder<String, String> parameters) {
        final ParameterModifier modifier = modifier();
        int end = -1;
        if(modifier == null) {
            end = nextSeparator(text, offset);
        } else if(RoutePattern.ParameterModifier.OPTIONAL == modifier) {
            end = nextSeparator(text, offset);
        } else if(RoutePattern.ParameterModifier.EAGER == modifier) {
            end = text.length();
        }
        if(end == -1) {
            return -1;
        }
        @SuppressWarnings("unchecked")
        final
        Pair<String, ParameterModifier> param = (Pair<String, ParameterModifier>)this.value;
        final String value = text.substring(offset, end);
        if(value.isEmpty() && (RoutePattern.ParameterModifier.OPTIONAL != modifier)) {
            return -1;
        }
        parameters.add(param.first(), decode ? URLEncoding.decode(value) : value);
        return end;
    }

    /**
     * Reports that the token cannot match because offset is at or beyond the end; only a glob or
     * an OPTIONAL parameter may still match there, with an empty value. This guard also keeps
     * matchesSeparator from calling charAt past the end.
     */
    private boolean endOfString(final String text, final int offset) {
        final boolean isGlob = Type.GLOB == this.type;
        // The type test comes first so that modifier(), which throws for literals, separators and
        // globs, is only reached for parameters.
        final boolean optional = ((Type.COMPOUND_PARAMETER == this.type) || (Type.PARAMETER == this.type)) && (RoutePattern.ParameterModifier.OPTIONAL == modifier());
        return !isGlob && !optional && (offset >= text.length());
    }

    /**
     * Checks bounds and comma count like decodeCompoundParameter but captures nothing; any
     * modifier other than EAGER, null included, stops at the next '/'.
     */
    private int matchesCompoundParameter(final String text, final int offset) {
        final RoutePattern.ParameterModifier modifier = modifier();
        int end = -1;
        if(RoutePattern.ParameterModifier.EAGER == modifier) {
            end = text.length();
        } else {
            end = nextSeparator(text, offset);
        }
        if(end == -1) {
            return -1;
        }
        final String value = text.substring(offset, end);
        if(value.isEmpty() && (RoutePattern.ParameterModifier.OPTIONAL != modifier)) {
            return -1;
        }
        final Map<String, String> components = parseCompoundParameter(value);
        if(components == null) {
            return -1;
        }
        return end;
    }

    /**
     * A glob swallows the rest of the path, slashes included, and can match an empty remainder
     * because endOfString lets it through.
     */
    private int matchesGlob(final String text, final int offset) {
        return text.length();
    }

    /**
     * Compares the segment up to the next '/' with the literal text. A segment with no '%' or '+'
     * is compared in place with regionMatches, without building a substring; otherwise it is
     * URL-decoded first, so an escaped segment can still equal its plain literal.
     */
    private int matchesLiteral(final String text, final int offset) {
        final int end = nextSeparator(text, offset);
        if(end == -1) {
            return -1;
        }
        final String expected = (String)this.value;
        final int len = end - offset;
        boolean needsDecode = false;
        for(int i = offset; i < end; ++i) {
            final char c = text.charAt(i);
            if((c == '%') || (c == '+')) {
                needsDecode = true;
                break;
            }
        }
        if(!needsDecode) {
            if((len == expected.length()) && text.regionMatches(offset, expected, 0, len)) {
                return end;
            }
            return -1;
        } else {
            final String actual = text.substring(offset, end);
            final String decoded = URLEncoding.decode(actual);
            return expected.equals(decoded) ? end : -1;
        }
    }

    /**
     * A plain parameter needs a non-empty segment, OPTIONAL accepts an empty one, and EAGER
     * consumes everything to the end. For "/a/b" at offset 1, plain and OPTIONAL return 2 while
     * EAGER returns 4.
     */
    private int matchesParameter(final String text, final int offset) {
        final ParameterModifier modifier = modifier();
        if(modifier == null) {
            final int nextSeparator = nextSeparator(text, offset);
            if(nextSeparator == offset) {
                return -1;
            }
            return nextSeparator;
        }
        if(RoutePattern.ParameterModifier.OPTIONAL == modifier) {
            final int nextSeparator = nextSeparator(text, offset);
            return nextSeparator;
        }
        return text.length();
    }

    /**
     * Consumes exactly one '/'; endOfString has already ensured that offset lies inside the text.
     */
    private int matchesSeparator(final String text, final int offset) {
        final char actual = text.charAt(offset);
        if('/' == actual) {
            return offset + 1;
        }
        return -1;
    }

    /**
     * Never returns -1: when no further '/' exists the segment runs to the end, so "/a" from
     * offset 1 gives 2.
     */
    private int nextSeparator(final String text, final int offset) {
        final int pathSeparator = text.indexOf('/', offset);
        if(pathSeparator == -1) {
            return text.length();
        }
        return pathSeparator;
    }

    /**
     * Pairs names with comma-separated parts in order and stores empty or missing parts as null.
     * With names x,y, "1" gives x=1 and y=null, while "1,2,3" returns null because a part is left
     * over. String.split drops trailing empty strings, so "1,," yields just one part.
     */
    private Map<String, String> parseCompoundParameter(final String value) {
        final ImmutableMap.Builder<String, String> parameters = Immutables.maps().builder();
        final Iterable<String> names = names();
        final String[] components = value.split(",");
        int i = 0;
        for(final String name : names) {
            String component = i < components.length ? components[i] : null;
            if(NullOrEmpty.nullOrEmpty(component)) {
                component = null;
            }
            parameters.add(name, component);
            ++i;
        }
        if(components.length > i) {
            return null;
        }
        return parameters.build();
    }

    /**
     * The order of names decides which comma part each name receives.
     */
    static PathToken compoundParameter(final Iterable<String> names, final ParameterModifier modifier) {
        return new PathToken(Type.COMPOUND_PARAMETER, Pair.<Iterable<String>, ParameterModifier>pair(names, modifier));
    }

    /**
     * Returns a shared instance; globs and separators carry no value, so one of each is enough.
     */
    static PathToken glob() {
        return PathToken.GLOB;
    }

    static PathToken literal(final String text) {
        return new PathToken(Type.LITERAL, text);
    }

    static PathToken parameter(final String name, final ParameterModifier modifier) {
        return new PathToken(Type.PARAMETER, Pair.<String, ParameterModifier>pair(name, modifier));
    }

    static PathToken separator() {
        return PathToken.SEPARATOR;
    }

    private static final PathToken GLOB = new PathToken(Type.GLOB, null);

    private static final PathToken SEPARATOR = new PathToken(Type.SEPARATOR, null);
}
