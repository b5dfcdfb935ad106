/*
 * Extends the common Reason with a second, sanitized text that sanitizedMessage and HTML rendering
 * use, while reason() keeps the full text. Static factories build lists of reasons from any
 * Throwable: from its own reasons when it has them, else from its translatable message, else from
 * its plain message. The sanitized variant attaches a shared replacement text. Without a separate
 * sanitized text, the reason text serves as both.
 */
package oracle.dbtools.http.errors;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.common.TranslatableException;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class Reason extends oracle.dbtools.common.errors.Reason {
    /**
     * Client-facing text; the very same object as the reason when none was supplied.
     */
    private final Translatable sanitizedReason;

    /**
     * Passing the reason twice makes the sanitized text equal to the reason, which is how
     * sanitizedReasons recognizes reasons that were never sanitized.
     */
    private Reason(String target, Translatable reason) {
        this(target, reason, reason);
    }

    private Reason(String target, Translatable reason, Translatable sanitizedReason) {
        super(target, reason);
        this.sanitizedReason = sanitizedReason;
    }

    @Override
    public Translatable reason() {
        return super.reason();
    }

    @Override
    public String target() {
        return super.target();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public String toString(Iterable<Locale> localePreference) {
        return super.toString(localePreference);
    }

    @Override
    public String sanitizedMessage(Iterable<Locale> localePreference) {
        return this.sanitizedReason.toString(localePreference);
    }

    public Translatable sanitizedReason() {
        return sanitizedReason;
    }

    public static Reason reason(String target, Translatable reason) {
        return new Reason(target, reason);
    }



    public static Reason reason(String target, Translatable reason, Translatable sanitizedReason) {
        return new Reason(target, reason, sanitizedReason);
    }


    /**
     * HasReasons entries are wrapped one by one, a TranslatableException gives one reason under
     * target, a plain message gives one untranslated reason, and a null message gives an empty
     * list.
     */
    public static Iterable<Reason> reasons(String target, Throwable t) {
        List<Reason> reasons = new ArrayList<>();
        if (t instanceof HasReasons) {
            for (oracle.dbtools.common.errors.Reason reason : ((HasReasons) t).reasons()) {
                reasons.add(wrap(reason));
            }
        } else if (t instanceof TranslatableException) {
            Translatable msg = ((TranslatableException) t).getTranslatableMessage();
            reasons.add(reason(target, msg));
        } else {
            String msg = t.getMessage();
            if (msg != null) {
                reasons.add(reason(target, Translatables.notTranslatable(msg)));
            }
        }
        return reasons;
    }

    /**
     * Same sources as reasons, but each new reason keeps the real text as its reason and shows
     * sanitizedReason to clients.
     */
    public static Iterable<Reason> sanitizedReasons(String target, Throwable t, Translatable sanitizedReason) {

        final List<Reason> reasons = new ArrayList<>();
        if (t instanceof HasReasons) {
            for (final oracle.dbtools.common.errors.Reason reason : ((HasReasons) t).reasons()) {
                if (reason instanceof Reason) {

                    // The reason might already have a sanitized message, if so assume that's
                    // the right one to use
                    final var existingReason = (Reason) reason;
                    // A sanitized text that differs from its reason marks an already sanitized
                    // reason, which is kept as is; equal texts get the new sanitized text under
                    // the reason's own target.
                    if (!existingReason.sanitizedReason().equals(existingReason.reason())) {
                        reasons.add(existingReason);
                        continue;
                    }
                }
                reasons.add(reason(reason.target(), reason.reason(), sanitizedReason));
            }
        } else if (t instanceof TranslatableException) {
            Translatable msg = ((TranslatableException) t).getTranslatableMessage();
            reasons.add(reason(target, msg, sanitizedReason));
        } else {
            String msg = t.getMessage();
            if (msg != null) {
                reasons.add(reason(target, Translatables.notTranslatable(msg), sanitizedReason));
            }
        }
        return reasons;
    }

    /**
     * Writes each reason as an HTML list item using the sanitized text, with HTML special
     * characters escaped.
     */
    public static void render(PrintWriter writer, Iterable<Reason> reasons) {
        writer.print("<ul>");
        for (Reason reason: reasons) {
            writer.print("<li>");
            // String.valueOf turns a null sanitized text into the text "null" instead of failing
            // before escaping.
            writer.print(Text.escapeHtml(String.valueOf(reason.sanitizedReason())));
            writer.print("</li>");
        }
        writer.print("</ul>");
    }
    
    /**
     * Keeps an existing subclass instance so its sanitized text survives; any other reason gets
     * its reason text reused as the sanitized text.
     */
    static Reason wrap(oracle.dbtools.common.errors.Reason reason) {
        if (reason instanceof Reason) {
            return (Reason)reason;
        } else {
            return new Reason(reason.target(), reason.reason());
        }
    }
}
