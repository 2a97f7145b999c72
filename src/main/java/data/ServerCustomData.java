package data;

import java.util.List;

/**
 * The server list: the media and api server addresses, the chosen one and the user they belong to.
 */
public class ServerCustomData {

    private List<String> media;
    private List<String> api;
    private int idUser;
    private int serverId;

    public List<String> getMedia() {
        return media;
    }

    public List<String> getApi() {
        return api;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
