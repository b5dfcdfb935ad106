package oracle.dbtools.auth.principal;

/**
 * Implemented by principals that know which kind of party they stand for.
 */
public interface HasPartyType {

    /**
     * The kind of party this principal represents.
     */
    PartyType partyType();
}
