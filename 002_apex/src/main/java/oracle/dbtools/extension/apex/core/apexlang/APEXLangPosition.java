/*
 * Immutable line and character pair built through Builder; both default to 0 when not set, and no
 * range check is made, so negative values are kept as given.
 */
package oracle.dbtools.extension.apex.core.apexlang;

public class APEXLangPosition {
    private final int line;
    private final int character;


    public int line() {
        return line;
    }
    public int character() {
        return character;
    }

    private APEXLangPosition(Builder builder) {
        this.line = builder.line;
        this.character = builder.character;
    }    

    public static Builder builder()  {
        return new Builder();
    }
    
    /**
     * Setters return the builder so calls chain; build() may be called repeatedly, each time
     * copying the current line and character.
     */
    public static class Builder {
        private int line;
        private int character;
        private Builder(){}

    public Builder line(int line)  {
            this.line = line;
            return this;
        }
        public Builder character(int character)  {
            this.character = character;
            return this;
        }

        public APEXLangPosition build()  {
            return new APEXLangPosition(this);
        }

    }

}
