package galvinex.audioteca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import apiserver.StandIn;

import data.PlaylistItemData;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.audioteca.AudioTecaRepository;

@RunWith(RobolectricTestRunner.class)
public class AudioTecaViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void homeAudioIsTheFirstOfTheList() {
        Activity activity = StandIn.activity();
        AudioTecaViewModel viewModel = new AudioTecaViewModel();
        viewModel.setmRepository(new AudioTecaRepository(activity));
        StandIn.until(() -> viewModel.audio().getValue() != null);
        PlaylistItemData home = viewModel.audio().getValue();

        AtomicReference<List<PlaylistItemData>> list = new AtomicReference<>();
        new AudioTecaRepository(activity).getAudios(new AudioTecaRepository.AsyncResponse() {
            @Override
            public void onResponseSucces(List<PlaylistItemData> lista) {
                list.set(lista);
            }

            @Override
            public void onResponseMessage(String msg) {
            }

            @Override
            public void onResponseError(String msg) {
            }
        });
        StandIn.until(() -> list.get() != null);
        assertTrue(list.get().size() > 1);
        assertEquals(home.getId(), list.get().get(0).getId());
        assertTrue(home.getAudio().startsWith("http"));
    }
}
