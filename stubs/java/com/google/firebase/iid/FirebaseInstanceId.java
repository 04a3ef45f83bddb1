/* Stand-in for Firebase's instance id, which needs Google services: a random id made once for the installation's run. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
  /**
   * New each process; Firebase keeps its id.
   */
  private final String id = UUID.randomUUID().toString();

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public String getId() {
    return id;
  }
}
