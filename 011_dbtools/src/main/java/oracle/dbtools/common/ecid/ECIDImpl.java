/*
 * Wraps character sequences as ECID values, returning an input that is already an ECID as is.
 * random() draws a fresh identifier from SecureEntropy.
 */
package oracle.dbtools.common.ecid;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.util.CharSequenceMixin;

final class ECIDImpl extends CharSequenceMixin implements ECID {

    private static final long serialVersionUID = 3516012896979271923L;

    private ECIDImpl(CharSequence text) {
        super(text);
    }

    static ECID from(CharSequence text) {
        if (text instanceof ECID) {
            return (ECID) text;
        }
        return new ECIDImpl(text);
    }

    static ECID random() {
        return from(SecureEntropy.getInstance().randomIdentifier());
    }

}
