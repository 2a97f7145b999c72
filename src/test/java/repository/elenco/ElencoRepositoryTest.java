package repository.elenco;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apiserver.StandIn;

import data.ElencoData;
import data.ElencoPosData;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import models.elenco.ElencoModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElencoRepositoryTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void squadComesWithThePositionsOfItsPlayers() {
        AtomicReference<ElencoModel> squad = new AtomicReference<>();
        new ElencoRepository(StandIn.activity()).getElenco(new ElencoRepository.AsyncResponse() {
            @Override
            public void onResponseError(String message) {
            }

            @Override
            public void onResponseSucces(ElencoModel elencoModel) {
                squad.set(elencoModel);
            }

            @Override
            public void onResponseMessage(String message) {
            }
        });
        StandIn.until(() -> squad.get() != null);
        Set<String> positions = new HashSet<>();
        for (ElencoPosData pos : squad.get().getPos()) {
            positions.add(pos.getNome());
        }
        assertFalse(squad.get().getItens().isEmpty());
        for (ElencoData player : squad.get().getItens()) {
            assertTrue(player.getPos(), positions.contains(player.getPos()));
            assertFalse(player.getNome().isEmpty());
        }
    }
}
