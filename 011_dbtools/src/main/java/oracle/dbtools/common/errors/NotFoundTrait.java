package oracle.dbtools.common.errors;

/**
 * Marks an error telling that the thing asked for was not found.
 */
public interface NotFoundTrait {
}
