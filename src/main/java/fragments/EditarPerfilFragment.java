/*
 * Declares an empty fragment that adds nothing to MainFragment.
 */
package fragments;

public class EditarPerfilFragment extends MainFragment{
}
