package data;

/**
 * The membership data of a CPF. isActive is 1 for an active member; it is set by
 * UTILS.checkSocioIsActive.
 */
public class SocioData {

    private String status = "";
    private int isActive = 0;

    public String getStatus() {
        return status;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}
