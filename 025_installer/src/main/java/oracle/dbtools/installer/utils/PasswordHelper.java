/*
 * Generates and validates generated passwords. A fixed validator sets the policy rules, and a
 * generator is built from that validator's minimums. generatePassword keeps generating until a
 * candidate passes the local check against four equal characters in a row. It then returns the
 * candidate as a TextSecret prefixed with the encrypted-password indicator.
 */
package oracle.dbtools.installer.utils;

import java.util.Collections;

import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.security.PasswordGenerator;
import oracle.dbtools.security.PasswordValidator;
import oracle.dbtools.security.PasswordValidatorException;

/**
 * Helper functions for generating and validating passwords.
 */
public class PasswordHelper {

    
    protected PasswordHelper() {
        
    }    

    /**
     * Policy: 15 to 30 characters, with at least one lowercase letter, one uppercase letter, one
     * digit and one special character.
     */
    public static final PasswordValidator OCI_VALIDATOR = new PasswordValidator.Builder()
                                                                       .minLowerCase(1)
                                                                       .minUpperCase(1)
                                                                       .minDigits(1)
                                                                       .minLength(15)
                                                                       .maxLength(30)
                                                                       .minSpecials(1)
                                                                         .build();
    
    /**
     * The length is Math.max(20, 15) = 20, inside the validator's 15 to 30 range. The per-class
     * minimums are copied from OCI_VALIDATOR, and the specials are drawn from the four listed
     * characters.
     */
    public static PasswordGenerator OCI_GENERATOR = new PasswordGenerator.Builder()
                                                                     .length(Math.max(20, OCI_VALIDATOR.getMinimumLength()))
                                                                     .minUpperCase(OCI_VALIDATOR.getMinimumUpperCaseCount())
                                                                     .minLowerCase(OCI_VALIDATOR.getMinimumLowerCaseCount())
                                                                     .minDigits(OCI_VALIDATOR.getMinimumDigitCount())
                                                                     .minSpecials(OCI_VALIDATOR.getMinimumSpecialCount())
                                                                     .specials("!#$@")
                                                                     .build();
    

    /**
     * Loops with no retry limit. validate either returns true or throws, so the loop only repeats
     * when a PasswordValidatorException is caught. The username is passed to the generator as a
     * one-element collection. The returned secret is set only on the passing attempt.
     */
    public static TextSecret generatePassword(String username) {
        boolean valid = false;
        TextSecret secret = null;
        while(!valid) {
            try {
                char[] password = OCI_GENERATOR.generate(Collections.singleton(username));
                valid = new PasswordHelper().validate(password);
                if (valid) {
                    secret = SecretsUtil.appendToTextSecret(SecretsUtil.ENCRYPTED_PASSWORD_INDICATOR, SecretsUtil.toTextSecret(password, true));
                }
            }catch(PasswordValidatorException pve) {
                valid = false;
            }
        }
        return secret;
    }

    protected boolean validate(char[] password) throws PasswordValidatorException {
        int len = password.length;
        // The i+3<len bound makes every window of four characters fit. Example: "xaaaab" has len
        // 6, and at i=1 positions 1 to 4 are all 'a', so it throws. "aaab" has no run of four and
        // returns true. Passwords shorter than 4 characters are never checked.
        for(int i =0; i<len && i+3<len; i++) {
            if (password[i] == password[i+1] && password[i] == password[i+2] && password[i] == password[i+3]) {
               throw new PasswordValidatorException(InstallCommandLineMessages.get("ERR_PASSWORD_REPEAT_CHARS"));
            }
        }
        return true;
    }
}
