/*
 * Each adapter gets a 2-row page and a proxy listener that counts only its next-page method in the
 * shared asked field. pages() then binds every row, optionally feeds a replacing first page, feeds
 * a later page, and after each step checks the row count and the running ask count. It resets that
 * count at the end, so the next adapter in the same test starts from zero.
 */
package adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.BadgeData;
import data.BannerData;
import data.NotificationData;
import data.PalpiteData;
import data.PlaylistItemData;
import data.QuizCategoriaData;
import data.RankData;
import data.VendedorData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The paged lists as their screens feed them: a first page replaces the rows, a later page is
 * appended, and the last row asks its screen for the next page once per end of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PagingAdaptersTest {

    private Activity activity;
    private FrameLayout parent;
    /**
     * Shared by every proxy listener of a test; pages() resets it to 0 when an adapter's run ends,
     * and JUnit builds a new test instance for each test method.
     */
    private int asked;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Serves only as the parent handed to createViewHolder.
        parent = new FrameLayout(activity);
    }

    /** A listener that counts the calls of its next-page method and ignores the others. */
    private <L> L listener(Class<L> type, String nextPage) {
        // The proxy implements just the given interface and matches the next-page method by name,
        // so no adapter's listener needs a hand-written class.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            if (method.getName().equals(nextPage)) {
                asked++;
            }
            return null;
        }));
    }

    private static <T> List<T> page(Class<T> type, int rows) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            // Gson builds each row from an empty JSON object, so the rows carry no data from JSON;
            // only their number matters to these checks.
            list.add(new Gson().fromJson("{}", type));
        }
        return list;
    }

    private <VH extends RecyclerView.ViewHolder> void shows(RecyclerView.Adapter<VH> adapter, int rows, int pagesAsked) {
        assertEquals(rows, adapter.getItemCount());
        for (int i = 0; i < rows; i++) {
            // Binding each row in order reaches the last row once per call, and that is where
            // these adapters ask for the next page.
            adapter.bindViewHolder(adapter.createViewHolder(parent, adapter.getItemViewType(i)), i);
        }
        // asked is a running total since the last reset, not only this call's asks.
        assertEquals(pagesAsked, asked);
    }

    /** From 2 rows: firstPage (if any) brings 2 new rows, laterPage 3 more; once: a rebind asks no more. */
    private <VH extends RecyclerView.ViewHolder> void pages(RecyclerView.Adapter<VH> adapter, Runnable firstPage,
                                                            Runnable laterPage, boolean once) {
        // Trace for a once-adapter with a first page: 2 rows bind and asked is 1; the rebind keeps
        // 1; the new first page still has 2 rows but a new end, so 2; the later page makes 5 rows
        // and 3, and its rebind keeps 3.
        shows(adapter, 2, 1);
        if (once) {
            shows(adapter, 2, 1);
        }
        if (firstPage != null) {
            firstPage.run();
            shows(adapter, 2, 2);
        }
        // Taken after the optional first page: before is 1 without it and 2 with it.
        int before = asked;
        laterPage.run();
        shows(adapter, 5, before + 1);
        if (once) {
            shows(adapter, 5, before + 1);
        }
        asked = 0;
    }

    @Test
    public void listsWithFiltersReplaceOnAFirstPageAndAppendLaterOnes() {
        NoticiaAdapter news = new NoticiaAdapter(activity, page(BannerData.class, 2), listener(NoticiaAdapter.Listener.class, "OnLast"));
        pages(news, () -> news.ChangeData(page(BannerData.class, 2)), () -> news.AddMoreData(page(BannerData.class, 3)), true);

        NotificationAdapter notifications = new NotificationAdapter(activity, page(NotificationData.class, 2),
                listener(NotificationAdapter.Listener.class, "onBottom"));
        pages(notifications, () -> notifications.setData(page(NotificationData.class, 2)),
                () -> notifications.addData(page(NotificationData.class, 3)), true);

        AdapterQuizCategoria quiz = new AdapterQuizCategoria(activity, page(QuizCategoriaData.class, 2),
                listener(AdapterQuizCategoria.Listener.class, "OnLastItem"));
        pages(quiz, () -> quiz.changeCategoria(page(QuizCategoriaData.class, 2)),
                () -> quiz.addCategoria(page(QuizCategoriaData.class, 3)), true);

        AdapterRankItem rank = new AdapterRankItem(activity, page(RankData.class, 2), 1, listener(AdapterRankItem.Listener.class, "onLastItem"));
        pages(rank, () -> rank.newData(page(RankData.class, 2), 1), () -> rank.addData(page(RankData.class, 3), 1), true);
        // A first page without items empties the ranking.
        rank.newData(null, -1);
        assertEquals(0, rank.getItemCount());
    }

    @Test
    public void appendOnlyListsAppendLaterPages() {
        AdapterPalpitesList guesses = new AdapterPalpitesList(activity, page(PalpiteData.class, 2),
                listener(AdapterPalpitesList.Listener.class, "OnLast"));
        // ChangeList is checked to append here: 2 rows become 5.
        pages(guesses, null, () -> guesses.ChangeList(page(PalpiteData.class, 3)), true);

        PlaylistItemsAdapter playlist = new PlaylistItemsAdapter(activity, page(PlaylistItemData.class, 2),
                listener(PlaylistItemsAdapter.Listener.class, "LastItem"));
        pages(playlist, null, () -> playlist.addPlaylists(page(PlaylistItemData.class, 3)), true);

        // These two lists ask on every bind of the last row; their screens count the pages.
        BadgesAdapter badges = new BadgesAdapter(activity, page(BadgeData.class, 2), listener(BadgesAdapter.Listener.class, "OnEndOfList"));
        pages(badges, null, () -> badges.addBadges(page(BadgeData.class, 3)), false);

        // This adapter takes an Interaction whose next-page method is Botton.
        VendedorAdapter sellers = new VendedorAdapter(activity, page(VendedorData.class, 2), listener(VendedorAdapter.Interaction.class, "Botton"));
        pages(sellers, null, () -> sellers.addData(page(VendedorData.class, 3)), false);
    }
}
