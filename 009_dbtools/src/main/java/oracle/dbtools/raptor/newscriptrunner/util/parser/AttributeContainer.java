/*
 * Supplies shared option and parameter lists that ContainerObjectsBuilder.addContainer copies into
 * a command.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;

/**
 * Options and parameters that several commands share.
 */
public interface AttributeContainer {

    List<Option<?>> getOptions();

    List<Parameter<?>> getParameters();
}
