// Stand-in for the MitaVio mediation SDK, which no registry serves: the init result.
package app.mitavio;

import com.mitavio.sdk.utils.error.Error;

public interface OmEvent {

    void onSuccess();

    void onError(Error error);
}
