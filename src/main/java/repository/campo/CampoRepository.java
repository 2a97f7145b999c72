/*
 * Repository bound to an Activity context that adds no operations of its own.
 */
package repository.campo;

import android.app.Activity;

import repository.MainRepository;

public class CampoRepository extends MainRepository {

    public CampoRepository(Activity context) {
        this.context = context;
    }

}
