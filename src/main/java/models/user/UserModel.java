package models.user;

/**
 * The signed-in user, as the server sends it and as it is kept in the secure preferences. Texts
 * start as "" (empty means "not set"); socioTorcedor is 1 for a member.
 */
public class UserModel {

    private int id;
    private String nome = "";
    private String email = "";
    private String cpf = "";
    private String celular = "";
    /**
     * The birth date.
     */
    private String dn = "";
    /**
     * "F", "M" or "O".
     */
    private String sexo = "";
    private String img = "";
    private int socioTorcedor = 0;
    private int socioBeneficio = 0;
    private String socioStatus = "";
    private int moedas = 0;

    public UserModel() {
    }

    public UserModel(String nome, String email) {
        this.nome = nome;
        this.email = email;
    }

    /**
     * Takes over the values of user: each text that is set (not null or empty) and an id above 0.
     * The socio flags and the coins are always taken.
     */
    public void secureParce(UserModel user) {
        if (user.id > 0) id = user.id;
        nome = set(nome, user.nome);
        email = set(email, user.email);
        cpf = set(cpf, user.cpf);
        celular = set(celular, user.celular);
        dn = set(dn, user.dn);
        sexo = set(sexo, user.sexo);
        img = set(img, user.img);
        socioStatus = set(socioStatus, user.socioStatus);
        socioTorcedor = user.socioTorcedor;
        socioBeneficio = user.socioBeneficio;
        moedas = user.moedas;
    }

    private static String set(String value, String newValue) {
        return newValue != null && !newValue.isEmpty() ? newValue : value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getSocioTorcedor() {
        return socioTorcedor;
    }

    public void setSocioTorcedor(int socioTorcedor) {
        this.socioTorcedor = socioTorcedor;
    }

    public boolean isSocioTorcedor() {
        return socioTorcedor == 1;
    }

    public int getSocioBeneficio() {
        return socioBeneficio;
    }

    public void setSocioBeneficio(int socioBeneficio) {
        this.socioBeneficio = socioBeneficio;
    }

    public String getSocioStatus() {
        return socioStatus;
    }

    public void setSocioStatus(String socioStatus) {
        this.socioStatus = socioStatus;
    }

    public int getMoedas() {
        return moedas;
    }

    public void setMoedas(int moedas) {
        this.moedas = moedas;
    }
}
