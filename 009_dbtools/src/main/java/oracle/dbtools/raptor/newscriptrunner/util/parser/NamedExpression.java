/*
 * Lets a grammar's visitors list its rules by name and help id; a Rule reports its own name as its
 * only synonym.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Optional;
import java.util.Set;

/**
 * An expression with a name of its own, that may have help.
 */
public interface NamedExpression extends Expression {

    String getName();

    Optional<String> getHelpId();

    /**
     * @return the name and the other words the expression matches
     */
    Set<String> getSynonyms();
}
