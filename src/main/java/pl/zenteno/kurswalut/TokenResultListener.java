package pl.zenteno.kurswalut;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.installations.local.PersistedInstallationEntry;

/**
 * A listener that resolves a token task from a persisted installation entry, or fails it on an
 * exception.
 */
public class TokenResultListener implements InstallationStateListener {
  public final InstallationUtils persistence;
  public final TaskCompletionSource<TokenResult> taskSource;

  public TokenResultListener(InstallationUtils persistence, TaskCompletionSource<TokenResult> taskSource) {
    this.persistence = persistence;
    this.taskSource = taskSource;
  }

  @Override
  public boolean onException(Exception e) {
    taskSource.trySetException(e);
    return true;
  }

  @Override
  public boolean onStateReached(PersistedInstallationEntry persistedInstallation) {
    // Resolves the task only when the entry passes its check and its token has not expired;
    // otherwise returns false and keeps the task pending.
    if (!persistedInstallation.k() || persistence.isTokenExpired(persistedInstallation)) {
      // Returning false leaves the task pending.
      return false;
    }

    TokenResult onDeviceTokenResult =
        TokenResult.builder()
            .setToken(persistedInstallation.b())
            .setTokenExpirationTimestamp(persistedInstallation.c())
            .setTokenCreationTimestamp(persistedInstallation.h())
            .build();

    // setResult throws IllegalStateException if the task is already complete, unlike
    // trySetException.
    taskSource.setResult(onDeviceTokenResult);
    return true;
  }
}
