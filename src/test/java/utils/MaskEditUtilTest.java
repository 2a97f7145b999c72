/*
 * Types into real EditText views with MaskEditUtil's watcher attached and checks the text shown.
 * It also checks unmask and the static mask used for values already stored. typed() is the shared
 * path: one watcher per field and one append per key.
 */
package utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The profile form's masks (EditarPerfilActivity): CPF, phone and birth date are masked as typed;
 * CPF and phone are sent unmasked.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskEditUtilTest {

    /**
     * Each # takes one digit, so eleven keys fill the CPF pattern exactly and give 123.456.789-09.
     */
    private static final String CPF = "###.###.###-##", PHONE = "(##)#####-#####", BIRTH = "##/##/####";

    private static EditText typed(String pattern, String keys) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(MaskEditUtil.mask(field, pattern));
        // Appending one character at a time fires the watcher once per key, as typing does.
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
        return field;
    }

    @Test
    public void fieldsShowTheMaskAsTypedAndTheFormSendsTheDigits() {
        EditText cpf = typed(CPF, "12345678909");
        assertEquals("123.456.789-09", cpf.getText().toString());
        assertEquals("12345678909", MaskEditUtil.unmask(cpf.getText().toString()));

        EditText phone = typed(PHONE, "11987654321");
        assertEquals("(11)98765-4321", phone.getText().toString());
        assertEquals("11987654321", MaskEditUtil.unmask(phone.getText().toString()));
        // The hint masks the stored phone whether it was stored masked or not.
        assertEquals("(11)98765-4321", MaskEditUtil.mask("(11)98765-4321", PHONE));

        EditText birth = typed(BIRTH, "14031990");
        // UTILS.formatBirthDate sends it in the server's form (UTILSTest).
        assertEquals("14/03/1990", birth.getText().toString());
    }

    @Test
    public void deletingLeavesTheTextSoMaskCharactersCanBeErased() {
        EditText cpf = typed(CPF, "1234");
        assertEquals("123.4", cpf.getText().toString());
        // Removing the 4 leaves the dot, since the watcher does not re-add mask characters on
        // deletion. Deleting the dot and typing 4 again brings the dot back.
        cpf.getText().delete(4, 5);
        assertEquals("123.", cpf.getText().toString());
        cpf.getText().delete(3, 4);
        cpf.append("4");
        assertEquals("123.4", cpf.getText().toString());
    }

    @Test
    public void keysBeyondTheMaskAreDropped() {
        // Thirteen digits go into a pattern with eleven placeholders, and the last two are
        // dropped.
        assertEquals("123.456.789-09", typed(CPF, "1234567890912").getText().toString());
    }
}
