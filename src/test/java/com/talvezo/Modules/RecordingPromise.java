package com.talvezo.Modules;

import com.facebook.react.bridge.Promise;

import java.util.ArrayList;
import java.util.List;

/** Plays a JavaScript promise: keeps what the module resolves or rejects it with. */
class RecordingPromise implements Promise {
  /**
   * Resolved values and rejection throwables share this list, in call order.
   */
  final List<Object> results = new ArrayList<>();

  @Override public void resolve(Object value) { results.add(value); }

  @Override public void reject(Throwable reason) { results.add(reason); }
}
