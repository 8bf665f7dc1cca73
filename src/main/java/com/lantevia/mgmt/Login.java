package com.lantevia.mgmt;

/**
 * Login name and password of a network element. A null password means it has to be asked for
 * before connecting.
 */
public class Login {
  private String userName;
  private String password;

  public Login(String userName, String password) {
    this.userName = userName;
    this.password = password;
  }

  public Login(String userName, char[] password) {
    this(userName, password == null ? null : new String(password));
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }

  public void clearPassword() {
    password = null;
  }
}
