/*
 * Tests the filter picker. It has two option lists, segments and products, each with a link that
 * toggles between clearing and selecting all. The apply menu item returns the checked ids as int
 * arrays and finishes the screen. opcao waits until an option's row is bound and returns its check
 * box, so the option can be read or clicked.
 */
package com.alvevan.spfcapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Option i of the list, once the list shows it. */
    private static CheckBox opcao(RecyclerView lista, int i) {
        // Rows are bound only after the data arrives and is laid out, so the view holder is polled
        // before use.
        StandIn.until(() -> lista.findViewHolderForAdapterPosition(i) != null);
        return lista.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.check_filter);
    }

    @Test
    public void filtersSelectAllClearAndReturnTheChosenIds() {
        SearchActivity filtros = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView segmentos = filtros.findViewById(R.id.recycler_segmentos);
        RecyclerView produtos = filtros.findViewById(R.id.recycler_produtos);
        assertEquals("Confeitaria", opcao(segmentos, 0).getText().toString());
        // Segment options start checked, while product options start unchecked.
        assertTrue(opcao(segmentos, 0).isChecked() && opcao(segmentos, 1).isChecked());
        assertEquals("Farinha", opcao(produtos, 1).getText().toString());
        assertFalse(opcao(produtos, 1).isChecked());

        TextView limpar = filtros.findViewById(R.id.txt_limpar_segmentos);
        // With all segments checked, the link clears them and its label turns to "Selecionar
        // Tudo".
        limpar.performClick();
        assertFalse(opcao(segmentos, 0).isChecked() || opcao(segmentos, 1).isChecked());
        assertEquals("Selecionar Tudo", limpar.getText().toString());
        // Checking only segment option 1 makes the result hold id 2, so that option carries id 2.
        opcao(segmentos, 1).performClick();
        opcao(produtos, 1).performClick();
        // Two presses of the products link end with no product checked, even though option 1 had
        // been checked by hand.
        filtros.findViewById(R.id.txt_limpar_produtos).performClick();
        filtros.findViewById(R.id.txt_limpar_produtos).performClick();

        shadowOf(filtros).clickMenuItem(R.id.menu_aplicar);
        assertEquals(Activity.RESULT_OK, shadowOf(filtros).getResultCode());
        // The result holds segmentos {2} and an empty, non-null produtos array.
        assertArrayEquals(new int[] {2}, shadowOf(filtros).getResultIntent().getIntArrayExtra("segmentos"));
        assertArrayEquals(new int[] {}, shadowOf(filtros).getResultIntent().getIntArrayExtra("produtos"));
        assertTrue(filtros.isFinishing());
    }

    @Test
    public void applyTappedBeforeTheListsLoadReturnsNoFilter() {
        SearchActivity filtros;
        // Apply is clicked while the server object's monitor is held, before the lists are filled,
        // and both arrays still come back empty.
        synchronized (standIn.server()) {
            filtros = Robolectric.buildActivity(SearchActivity.class).setup().get();
            shadowOf(filtros).clickMenuItem(R.id.menu_aplicar);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(filtros).getResultCode());
        assertArrayEquals(new int[] {}, shadowOf(filtros).getResultIntent().getIntArrayExtra("segmentos"));
        assertArrayEquals(new int[] {}, shadowOf(filtros).getResultIntent().getIntArrayExtra("produtos"));
        assertTrue(filtros.isFinishing());
    }
}
