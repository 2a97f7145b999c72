/*
 * Subclasses MainRepository and adds nothing beyond an empty no-argument constructor.
 */
package repository.lojatime;

import repository.MainRepository;

public class LojaTimeRepository extends MainRepository {
    public LojaTimeRepository() {

    }
}
