/*
 * Holds a mutable set of service credentials: the user and password, plus optional admin and CDB
 * admin pairs, exposed through the ServiceCredentials getters. The public factories leave any pair
 * they do not take as null. The setters are package-private and return this for chaining, which
 * lets WalletArchive.Builder edit a user or password in place before storing the object in a
 * wallet.
 */
package oracle.dbtools.common.wallet;

import oracle.dbtools.core.secrets.TextSecret;

public class WalletCredentials implements ServiceCredentials {

  private TextSecret adminPassword;
  
  private String adminUser;
  
  private TextSecret cdbAdminPassword;
  
  private String cdbAdminUser;

  private TextSecret password;
  private String user;
  
  /**
   * Each value goes through its setter. There is no validation, so any field may be null.
   */
  private WalletCredentials(String user, TextSecret password, String adminUser, TextSecret adminPassword, String cdbAdminUser, TextSecret cdbAdminPassword) {
    user(user);
    adminUser(adminUser);
    cdbAdminUser(cdbAdminUser);
    password(password);
    adminPassword(adminPassword);
    cdbAdminPassword(cdbAdminPassword);
  }
  
  @Override
  public TextSecret adminPassword() {
    return adminPassword == null ? null : adminPassword;
  }

  @Override
  public String adminUser() {
    return adminUser;
  }

  @Override
  public TextSecret cdbAdminPassword() {
    return cdbAdminPassword == null ? null : cdbAdminPassword;
  }

  @Override
  public String cdbAdminUser() {
    return cdbAdminUser;
  }

  @Override
  public TextSecret password() {
    return password == null ? null : password;
  }

  @Override
  public String user() {
    return user;
  }

  /**
   * Package-private, so code outside this package can set values only through the factories.
   */
  WalletCredentials adminPassword(TextSecret adminPassword) {
    this.adminPassword = adminPassword;
    return this;
  }

  WalletCredentials adminUser(String adminUser) {
    this.adminUser = adminUser;
    return this;
  }

  WalletCredentials cdbAdminPassword(TextSecret cdbAdminPassword) {
    this.cdbAdminPassword = cdbAdminPassword;
    return this;
  }

  WalletCredentials cdbAdminUser(String cdbAdminUser) {
    this.cdbAdminUser = cdbAdminUser;
    return this;
  }

  WalletCredentials password(TextSecret password) {
    this.password = password;
    return this;
  }

  WalletCredentials user(String user) {
    this.user = user;
    return this;
  }
  
  /**
   * Only the service user is set; both admin pairs stay null.
   */
  public static WalletCredentials credentials(String user, TextSecret password) {
    return credentials(user, password, null, null);
  }
  
  public static WalletCredentials credentials(String user, TextSecret password, String adminUser, TextSecret adminPassword) {
    return credentials(user, password, adminUser, adminPassword, null, null);
  }
  
  public static WalletCredentials credentials(String user, TextSecret password, String adminUser, TextSecret adminPassword, String cdbAdminUser, TextSecret cdbAdminPassword) {
    return new WalletCredentials(user, password, adminUser, adminPassword, cdbAdminUser, cdbAdminPassword);
  }
  
  /**
   * Builds a new object from the six getter values, so later setter calls leave the source
   * unchanged. The TextSecret references themselves are shared, not duplicated.
   */
  static WalletCredentials credentials(ServiceCredentials credentials) {
    return credentials(credentials.user(), credentials.password(), credentials.adminUser(), credentials.adminPassword(), credentials.cdbAdminUser(), credentials.cdbAdminPassword());
  }

}
