package data;

import java.util.List;

/**
 * A played match: header, both clubs with their goals, the scorers of each club and the
 * statistics. Fields left out of the reply stay null and are shown empty.
 */
public class MatchHistoryData {

    private String title;
    private String subtit;
    private String clube1;
    private String gols1;
    private String clubeImg1;
    private String clube2;
    private String gols2;
    private String clubeImg2;
    private ListGols listGols;
    private List<MatchHistoryDetailsData> stats;

    public String getTitle() {
        return title;
    }

    public String getSubtit() {
        return subtit;
    }

    public String getClube1() {
        return clube1;
    }

    public String getGols1() {
        return gols1;
    }

    public String getClubeImg1() {
        return clubeImg1;
    }

    public String getClube2() {
        return clube2;
    }

    public String getGols2() {
        return gols2;
    }

    public String getClubeImg2() {
        return clubeImg2;
    }

    public ListGols getListGols() {
        return listGols;
    }

    public List<MatchHistoryDetailsData> getStats() {
        return stats;
    }

    /**
     * The scorers of club 1 (t1) and club 2 (t2), one entry per goal.
     */
    public static class ListGols {

        private String[] t1;
        private String[] t2;

        public String[] getT1() {
            return t1;
        }

        public String[] getT2() {
            return t2;
        }
    }
}
