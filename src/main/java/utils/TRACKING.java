/*
 * Builds the colon-separated tracking header sent with API calls, and holds the numeric button ids
 * and error-code strings used around it. Each buildHeader overload joins four parts in order: the
 * base value from UTILS.getApiHeaderValue, a button/page segment, the current user token and the
 * session id. The token and session id are read from UserInformation on every call, so each header
 * reflects the login state at the moment it is built. The button/page segment treats -1, or an
 * empty page name, as absent. Every member is static, and the class keeps no state of its own.
 */
package utils;

import android.util.Log;

import informations.UserInformation;

/**
 * Holds only static members, so callers use it without an instance; every value it puts into a
 * header comes from UTILS or UserInformation at call time.
 */
public class TRACKING {
    /**
     * Builds the button/page segment from two numeric ids, with -1 in either meaning leave it out.
     * Traced: (12, 3) gives ":12/3", (12, -1) gives ":12", (-1, 3) gives ":/3" and (-1, -1) gives
     * just ":". The leading colon is therefore always present, and the segment never drops out of
     * the header. Any other negative id is written as is, so -5 becomes ":-5".
     */
    private static String AddBtnIdToApiHeader(int trackingButtonId, int trackingPagetId) {
        // Starts with the separator so the segment can be appended directly after the base header
        // value.
        String strId = ":";
        if (trackingButtonId != -1) {
            strId += String.valueOf(trackingButtonId);
        }
        // Checked independently of the button id, so a page can be sent without a button; the
        // slash still comes before it.
        if (trackingPagetId != -1) {
            strId += "/" + String.valueOf(trackingPagetId);
        }
        return strId;
    }

    /**
     * Builds the same segment as the int overload, but the page is a name and an empty string
     * means absent: (12, "home") gives ":12/home" and (12, "") gives ":12". A null page throws
     * NullPointerException at isEmpty, because it is dereferenced before any other check.
     */
    private static String AddBtnIdToApiHeader(int trackingButtonId, String trackingPage) {
        String strId = ":";
        if (trackingButtonId != -1) {
            strId += String.valueOf(trackingButtonId);
        }

        // Absence here is an empty string, not -1, so a page name of "-1" would still be appended
        // as text.
        if (!trackingPage.isEmpty()) {
            strId += "/" + trackingPage;
        }
        return strId;
    }

    /**
     * Fetches the token through UserInformation on each call, so a header built after login or
     * logout carries whatever token is current; the ':' prefix matches the other segments.
     */
    private static String AddTokenToApiHeader() {
        return ":" + UserInformation.getUserData().getToken();
    }

    /**
     * Joins the base value, button/page segment, token segment and session segment in that order,
     * and each segment after the base supplies its own leading ':'. For button 12 and page 3 the
     * result reads base + ":12/3" + ":" + token + ":" + session id. Callers pass -1 for whichever
     * id they lack.
     */
    public static String buildHeader(int trackingButtonId, int trackingPage) {
        // Java string concatenation turns a null token or session id into the text "null" rather
        // than throwing, so the header still forms in that case.
        String header = UTILS.getApiHeaderValue()
                + AddBtnIdToApiHeader(trackingButtonId, trackingPage)
                + AddTokenToApiHeader()
                + getSesionId();
        // Runs after the header is fully built, so the logged string is exactly the one returned.
        UTILS.DebugLog("Header", header);
        // Logs the token on its own, read again from UserInformation rather than taken out of the
        // header.
        UTILS.DebugLog("user", UserInformation.getUserData().getToken());

        // The header carries the user token, so it is not written to the release log
        Log.i("AsyncOperationTAGuserId", "chamou o UserInformation.header");
        return header;
    }

    /**
     * Uses the same four-part layout as the int overload, with the page given by name; its logging
     * differs, since only the built header goes to DebugLog.
     */
    public static String buildHeader(int trackingButtonId, String trackingPage) {
        String header = UTILS.getApiHeaderValue()
                + AddBtnIdToApiHeader(trackingButtonId, trackingPage)
                + AddTokenToApiHeader()
                + getSesionId();
        // The separate token log and info message of the int overload are not repeated here.
        UTILS.DebugLog("Header", header);
        return header;
    }

    /**
     * The returned part already carries its leading ':', so callers append it as is.
     */
    public static String getSesionId() {

        // Public so other code can append the same ':'-prefixed session segment on its own; a
        // session id of 42 yields ":42".
        return ":" + UserInformation.getSessionId();
    }

    public static String getTrackingButtonName(int trackingId) {

        return "TRACK";
    }


    /**
     * Error codes are Strings, each the word ERROR followed by the code in its constant name. As
     * Strings they cannot be passed as the int button id of buildHeader.
     */
    public static final String ERROR_MC001 = "ERROR MC001";
    public static final String ERROR_MC002 = "ERROR MC002";
    public static final String ERROR_MC003 = "ERROR MC003";
    public static final String ERROR_MC004 = "ERROR MC004";

    public static final String ERROR_PP001 = "ERROR PP001";
    public static final String ERROR_PP002 = "ERROR PP002";
    public static final String ERROR_PP003 = "ERROR PP003";
    public static final String ERROR_PP004 = "ERROR PP004";
    public static final String ERROR_PP005 = "ERROR PP005";
    public static final String ERROR_PP006 = "ERROR PP006";

    public static final String ERROR_MG001 = "ERROR MG001";
    public static final String ERROR_MG002 = "ERROR MG002";
    public static final String ERROR_MG003 = "ERROR MG003";
    public static final String ERROR_MG004 = "ERROR MG004";
    public static final String ERROR_MG005 = "ERROR MG005";
    public static final String ERROR_MG006 = "ERROR MG006";
    public static final String ERROR_MG007 = "ERROR MG007";

    /**
     * Button ids start here. Each value is written out by hand rather than derived from its
     * position, so declaration order does not set the number and a new id must be chosen
     * explicitly. As compile-time constants they are copied into calling classes, so changing one
     * needs those callers recompiled too.
     */
    public static final int TRACKING_NOSCREEN_PUSH = 1;
    public static final int TRACKING_NOSCREEN_SILENCEPUSH = 2;

    /**
     * Passed as trackingButtonId, e.g. buildHeader(TRACKING_SPLASH_TRYAGAIN, -1) produces the
     * segment ":3" with no page part.
     */
    public static final int TRACKING_SPLASH_TRYAGAIN = 3;

    /**
     * With a page id, the block group reads the same way: TRACKING_BLOCK_DOWNLOAD with page 2
     * gives ":5/2".
     */
    public static final int TRACKING_BLOCK_TRYAGAIN = 4;
    public static final int TRACKING_BLOCK_DOWNLOAD = 5;
    public static final int TRACKING_BLOCK_PULARVERSION = 6;

    /**
     * Ids 7 to 13 run consecutively and 14 follows directly, so a new entry here cannot take the
     * next number without matching the one below.
     */
    public static final int TRACKING_CREATEACCOUNT_TERMS = 7;
    public static final int TRACKING_CREATEACCOUNT_TERMS_POLITCS = 8;
    public static final int TRACKING_CREATEACCOUNT_CONFIRMAR = 9;
    public static final int TRACKING_CREATEACCOUNT_OPEN_LOGIN = 10;
    public static final int TRACKING_LOGIN_FORGOT = 11;
    public static final int TRACKING_LOGIN_ENTRAR = 12;
    public static final int TRACKING_LOGIN_CREATEACCONT = 13;

    public static final int TRACKING_SOLICITARNOTFICATION_CONTINUAR = 14;

    /**
     * With a named page, buildHeader(TRACKING_HOME_SELECTHOME, "home") sends the segment
     * ":15/home".
     */
    public static final int TRACKING_HOME_SELECTHOME = 15;
    public static final int TRACKING_HOME_RELOAD = 16;

    public static final int TRACKING_HOME_TWITTEREXPAND = 17;
    public static final int TRACKING_HOME_TWITTERVERMAIS = 18;
    public static final int TRACKING_HOME_TWITTERVERTODOS = 19;

    public static final int TRACKING_HOME_NOTICIASTRYAGAIN = 20;
    public static final int TRACKING_HOME_NOTICIAOPEN = 21;
    public static final int TRACKING_HOME_ULTIMOS_RESULTADOS = 22;

    public static final int TRACKING_HOME_QUIZ_PREVIEW = 23;
    public static final int TRACKING_HOME_QUIZ_PREVIEW_TRY_AGAIN = 24;

    public static final int TRACKING_HOME_ESCALACAO = 25;
    public static final int TRACKING_HOME_ESCALACAO_TRYAGAIN = 26;

    public static final int TRACKING_HOME_STORIES_EXPAND = 27;
    public static final int TRACKING_HOME_STORIES_TRYAGAIN = 28;

    public static final int TRACKING_JOGOS_SELECT = 29;
    public static final int TRACKING_JOGOS_PESQUISAS = 30;
    public static final int TRACKING_JOGOS_PALPITES = 31;
    public static final int TRACKING_JOGOS_QUIZ = 32;

    public static final int TRACKING_PESQUISAS_TRYAGAIN = 33;
    public static final int TRACKING_PESQUISAS_PULAR = 34;
    public static final int TRACKING_PESQUISAS_PROXIMA = 35;
    public static final int TRACKING_PESQUISAS_SELECIONAR = 36;
    public static final int TRACKING_PESQUISAS_ABERTA = 37;

    public static final int TRACKING_GRUPOQUIZ_TRYGAIN = 38;
    public static final int TRACKING_GRUPOQUIZ_SELECT = 39;
    public static final int TRACKING_GRUPOQUIZ_INICIAR = 40;
    public static final int TRACKING_GRUPOQUIZ_VOLTAR = 41;
    public static final int TRACKING_GRUPOQUIZ_RELOAD = 42;

    public static final int TRACKING_QUIZ_TEMPOESGOTADO = 43;

    public static final int TRACKING_QUIZ_RESPONDER = 44;
    public static final int TRACKING_QUIZ_PROXIMA_PERGUNTA_TIMER = 45;
    public static final int TRACKING_QUIZ_PROXIMA_PERGUNTA = 46;
    public static final int TRACKING_QUIZ_PROXIMA_SAIR = 47;


    public static final int TRACKING_SELETORESCALACAO_TRYGAIN = 48;
    public static final int TRACKING_SELETORESCALACAO_VOLTAR = 49;
    public static final int TRACKING_SELETORESCALACAO_SELECIONAR = 50;
    public static final int TRACKING_SELETORESCALACAO_ADICIONAR = 51;
    public static final int TRACKING_SELETORESCALACAO_REMOVER = 52;
    public static final int TRACKING_SELETORESCALACAO_LIST_TRYAGAIN = 53;
    public static final int TRACKING_SELETORESCALACAO_LIST_VOLTAR = 54;
    public static final int TRACKING_SELETORESCALACAO_LIST_SELECIONAR = 55;

    public static final int TRACKING_TIME_SELECIONAR = 56;
    public static final int TRACKING_TIME_RELOAD = 57;
    public static final int TRACKING_TIME_PROXIMOSJOGOS_TRYAGAIN = 58;
    public static final int TRACKING_TIME_PROXIMOSJOGOS_COMPRARINGRESSO = 59;
    public static final int TRACKING_TIME_PROXIMOSJOGOS_ABRIRAGENDA = 60;
    public static final int TRACKING_TIME_ULTIMOS_RESULTADOS_TRYAGAIN = 61;
    public static final int TRACKING_TIME_ELENCO_TRYAGAIN = 62;
    public static final int TRACKING_TIME_ELENCO_SELECIONAR = 63;

    public static final int TRACKING_MENU_SELECTMENU = 64;
    public static final int TRACKING_MENU_OPENNOTIFICATION= 65;
    public static final int TRACKING_MENU_BUSCA= 66;
    public static final int TRACKING_MENU_ABRIRAGENDA= 67;
    public static final int TRACKING_MENU_ABRIRCAMPANHA= 68;
    public static final int TRACKING_MENU_ABRIRCATALOGOS= 69;
    public static final int TRACKING_MENU_ABRIRFALECONOSCO= 70;
    public static final int TRACKING_MENU_ABRIRNOTICIAS= 71;
    public static final int TRACKING_MENU_ABRIRPESQUISAS= 72;
    public static final int TRACKING_MENU_ABRIRPRODUTOS= 73;
    public static final int TRACKING_MENU_ABRIRPREMIOS= 74;
    public static final int TRACKING_MENU_ABRIRQUIZ= 75;
    public static final int TRACKING_MENU_ABRIRRANKING= 76;
    public static final int TRACKING_MENU_ABRIRRECEITAS= 77;
    public static final int TRACKING_MENU_ABRIRTREINAMENTOS= 78;

    /**
     * These two sit outside the 64 to 78 run of this menu group: AUDIOTECA is 151 and SELECIONAR
     * is 148. Grouping by name therefore says nothing about the number range.
     */
    public static final int TRACKING_MENU_AUDIOTECA = 151;
    public static final int TRACKING_MENU_SELECIONAR = 148;

    /**
     * Notification ids continue from 79 to 89, directly after the last ABRIR menu id.
     */
    public static final int TRACKING_NOTIFICATION_AGENDA = 79;
    public static final int TRACKING_NOTIFICATION_CAMPANHA = 80;
    public static final int TRACKING_NOTIFICATION_FALECONOSCO = 81;
    public static final int TRACKING_NOTIFICATION_NOTICIA = 82;
    public static final int TRACKING_NOTIFICATION_PESQUISA = 83;
    public static final int TRACKING_NOTIFICATION_PRODUTO = 84;
    public static final int TRACKING_NOTIFICATION_QUIZ = 85;
    public static final int TRACKING_NOTIFICATION_RECEITA = 86;
    public static final int TRACKING_NOTIFICATION_TREINAMENTO = 87;
    public static final int TRACKING_NOTIFICATION_MURAL = 88;
    public static final int TRACKING_NOTIFICATION_NORMAL= 89;

    /**
     * Push ids start at 96, leaving a gap after 89. The BUSCA group below goes from 112 straight
     * to 114.
     */
    public static final int TRACKING_PUSH_NOTICIA = 96;
    public static final int TRACKING_PUSH_PESQUISA = 97;
    public static final int TRACKING_PUSH_QUIZ = 98;
    public static final int TRACKING_PUSH_COMUM = 99;
    public static final int TRACKING_PUSH_FALE_CONOSCO = 100;
    public static final int TRACKING_PUSH_INFORMATIVO = 101;
    public static final int TRACKING_PUSH_RECEITA = 102;
    public static final int TRACKING_PUSH_TREINAMENTO = 103;
    public static final int TRACKING_PUSH_MURAL = 104;

    public static final int TRACKING_BUSCA_NOTICIA = 105;
    public static final int TRACKING_BUSCA_MURAL = 106;
    public static final int TRACKING_BUSCA_RECEITAS = 107;
    public static final int TRACKING_BUSCA_CATALOGO = 108;
    public static final int TRACKING_BUSCA_TREINAMENTO = 109;
    public static final int TRACKING_BUSCA_PRODUTOS = 110;
    public static final int TRACKING_BUSCA_INFORMATIVOS = 111;
    public static final int TRACKING_BUSCA_PREMIOS = 112;
    public static final int TRACKING_BUSCA_AGENDA = 114;

    /**
     * Numbering restarts at 69 here, so values in this and several following groups also appear
     * under earlier names. Code that compares ids by value, such as a switch, sees equal numbers
     * as the same, and Java rejects two case labels with one value in the same switch.
     */
    public static final int TRACKING_PALPITES_TRYAGAIN = 69;
    public static final int TRACKING_PALPITES_PARTICIPAR = 70;
    public static final int TRACKING_PALPITES_PROXIMO = 71;
    public static final int TRACKING_PALPITES_VOLTAR = 72;
    public static final int TRACKING_PALPITES_SELETOR = 73;
    public static final int TRACKING_PALPITES_SELECIONAR = 74;
    public static final int TRACKING_PALPITES_FINALIZAR = 75;
    public static final int TRACKING_PALPITES_VER_PALPITES = 76;
    public static final int TRACKING_PALPITES_BACK = 77;

    public static final int TRACKING_PALPITES_LISTA_TRYAGAIN = 78;
    public static final int TRACKING_PALPITES_LISTA_VOLTAR = 79;
    public static final int TRACKING_PALPITES_LISTA_SELECIONAR = 80;
    public static final int TRACKING_RANKING_TRYAGAIN = 81;
    public static final int TRACKING_RANKING_VOLTAR = 82;
    public static final int TRACKING_RANKING_SELECIONAR = 83;

    public static final int TRACKING_LOJA_VOLTAR = 84;
    public static final int TRACKING_LOJA_TRYAGAIN = 85;
    public static final int TRACKING_LOJA_SELECIONAR = 86;
    public static final int TRACKING_LOJA_PRODUTO_VOLTAR = 87;
    public static final int TRACKING_LOJA_PRODUTO_TRYAGAIN = 88;
    public static final int TRACKING_LOJA_PRODUTO_CONFIRMAR = 89;
    public static final int TRACKING_LOJA_PRODUTO_ABRIRREGULAMENTO = 90;
    public static final int TRACKING_LOJA_RESGATAR_FECHAR = 91;
    public static final int TRACKING_LOJA_RESGATAR_CONFIRMAR = 92;

    /**
     * These menu ids resume at 93 and run to 101 in declaration order.
     */
    public static final int TRACKING_MENU_VERPERFIL_AVATAR = 93;
    public static final int TRACKING_MENU_SOCIOTORCEDOR = 94;
    public static final int TRACKING_MENU_VERPERFIL = 95;
    public static final int TRACKING_MENU_RANKING = 96;
    public static final int TRACKING_MENU_LOJA = 97;
    public static final int TRACKING_MENU_CONFIGURACAO = 98;
    public static final int TRACKING_MENU_SAIR = 99;
    public static final int TRACKING_MENU_SAIR_SIM = 100;
    public static final int TRACKING_MENU_SAIR_NAO = 101;

    public static final int TRACKING_DETALHES_BADGE_VOLTAR = 102;


    public static final int TRACKING_WEB_VOLTAR = 103;
    public static final int TRACKING_WEB_TRYAGAIN = 104;

    public static final int TRACKING_WEB_LOJA_VOLTAR = 105;
    public static final int TRACKING_WEB_LOJA_TRYAGAIN = 106;

    public static final int TRACKING_SOCIO_VOLTAR = 107;
    public static final int TRACKING_SOCIO_CONFIRMAR = 108;

    public static final int TRACKING_CONFIGURACAO_VOLTAR = 109;
    public static final int TRACKING_CONFIGURACAO_ALTERAR_SENHA = 110;
    public static final int TRACKING_CONFIGURACAO_ALTERAR_DADOS = 111;
    public static final int TRACKING_CONFIGURACAO_DOCS_TRYAGAIN = 112;
    public static final int TRACKING_CONFIGURACAO_DOCS_ABRIR = 113;

    public static final int TRACKING_ALTERAR_SENHA_VOLTAR = 114;
    public static final int TRACKING_ALTERAR_SENHA_CONFIRMAR = 115;


    public static final int TRACKING_EDITAR_PERFIL_VOLTAR = 116;
    public static final int TRACKING_EDITAR_PERFIL_CONFIRMAR = 117;
    public static final int TRACKING_EDITAR_PERFIL_ALTERAR_FOTO = 118;
    public static final int TRACKING_EDITAR_PERFIL_ALTERAR_FOTO_CAMERA = 119;
    public static final int TRACKING_EDITAR_PERFIL_ALTERAR_FOTO_BIBLIOTECA = 120;
    public static final int TRACKING_EDITAR_PERFIL_ALTERAR_FOTO_CANCELAR = 121;


    public static final int TRACKING_PERFIL_VOLTAR = 122;
    public static final int TRACKING_PERFIL_ABRIR_CONFIGURACAO = 123;
    public static final int TRACKING_PERFIL_ALTERAR_FOTO = 124;
    public static final int TRACKING_PERFIL_ALTERAR_FOTO_CAMERA = 125;
    public static final int TRACKING_PERFIL_ALTERAR_FOTO_BIBLIOTECA = 126;
    public static final int TRACKING_PERFIL_ALTERAR_FOTO_CANCELAR = 127;

    public static final int TRACKING_PERFIL_ALTERAR_BADGE_TRYAGAIN = 128;
    public static final int TRACKING_PERFIL_ALTERAR_BADGE_SELECIONAR = 129;
    public static final int TRACKING_PERFIL_ALTERAR_BADGE_RELOAD = 130;
    public static final int TRACKING_CONQUISTA_FECHAR = 131;
    public static final int TRACKING_CONQUISTA_PROXIMA = 132;

    public static final int TRACKING_NOTICIA_FECHAR = 133;
    public static final int TRACKING_NOTICIA_COMPARTILHAR = 134;
    public static final int TRACKING_NOTICIA_TRYAGAIN = 135;

    public static final int TRACKING_HOME_PROXIMOSJOGOS_TRYAGAIN=136;
    public static final int TRACKING_HOME_PROXIMOSJOGOS_COMPRAR=137;
    public static final int TRACKING_HOME_PROXIMOSJOGOS_AGENDA=138;

    public static final int TRACKING_DETALHES_TREYAGAIN = 139;
    public static final int TRACKING_DETALHES_VOLTAR = 140;
    public static final int TRACKING_HOME_ULTIMOSRESULTADOR_ABRIR = 141;

    public static final int TRACKING_TIME_ABRIRPARTIDA = 142;
    public static final int TRACKING_PALPITES_VER_ULTIMOSRESULTADOS = 143;

    public static final int TRACKING_MEUSPALPITES_TRYAGAIN = 144;
    public static final int TRACKING_MEUSPALPITES_RELOAD = 145;
    public static final int TRACKING_MEUSPALPITES_VOLTAR = 146;
    public static final int TRACKING_MEUSPALPITES_SELECIONAR_PALPITE = 147;

    public static final int TRACKING_MEUPALPITE_TRYAGAIN = 149;
    public static final int TRACKING_MEUPALPITE_FECHAR = 150;

    public static final int TRACKING_AUDIOTECA_TRYAGAIN = 152;
    public static final int TRACKING_AUDIOTECA_FECHAR = 153;
    public static final int TRACKING_AUDIOTECA_TOCAR_DESTAQUE = 154;
    public static final int TRACKING_AUDIOTECA_TOCAR_ITEM = 155;
    public static final int TRACKING_AUDIOTECA_RELOAD = 156;
    public static final int TRACKING_AUDIOTECA_ = 150;

    public static final int TRACKING_NOSCREEN_VOLTAR_PLAYER = 157;

    /**
     * Declaration order does not follow the numbers in this group: RETROC15 is 162 before AVAN15
     * at 163, and ANTERIOR is 164 before PROXIMA at 165. Look up a value rather than counting
     * lines.
     */
    public static final int TRACKING_PLAYER_LETRAS = 158;
    public static final int TRACKING_PLAYER_REPETIR = 159;
    public static final int TRACKING_PLAYER_ALEATORIO = 160;
    public static final int TRACKING_PLAYER_MUDO = 161;
    public static final int TRACKING_PLAYER_AVAN15 = 163;
    public static final int TRACKING_PLAYER_RETROC15 = 162;
    public static final int TRACKING_PLAYER_PROXIMA = 165;
    public static final int TRACKING_PLAYER_ANTERIOR = 164;
    public static final int TRACKING_PLAYER_PLAY = 166;
    public static final int TRACKING_PLAYER_PAUSE = 167;
    public static final int TRACKING_PLAYER_BAIXAR = 168;
    public static final int TRACKING_PLAYER_FECHAR = 169;

    public static final int TRACKING_HOME_AUDIOTECA = 170;

    /**
     * Declared as "final static" instead of "static final"; Java treats both orders the same, so
     * these are constants like the rest.
     */
    public final static int TRACKING_DESTAQUES_VOLTAR = 172;
    public final static int TRACKING_DESTAQUES_TRYAGAIN = 173;
    public final static int TRACKING_DESTAQUES_RELOAD = 174;
    public final static int TRACKING_DESTAQUES_SELECIONAR = 175;
    public final static int TRACKING_DESTAQUES_FILTROS_ABRIR = 176;
    public final static int TRACKING_DESTAQUES_FILTROS_FECHAR = 177;
    public final static int TRACKING_DESTAQUES_FILTROS_TRYAGAIN = 178;
    public final static int TRACKING_DESTAQUES_FILTROS_SELECIONAR = 179;

    /**
     * Takes 171, between the home audio id 170 and the DESTAQUES group starting at 172 declared
     * above it.
     */
    public static final int TRACKING_HOME_DESTAQUES_VERTODOS = 171;

    public static final int TRACKING_VOUCHER_AJUDA = 180;
    public static final int TRACKING_VOUCHER_ABRIRLISTA = 181;
    public static final int TRACKING_VOUCHER_MOSTRARITEM = 182;
    public static final int TRACKING_VOUCHER_SUBMETERCODIGO = 183;
    public static final int TRACKING_HOME_NOTIFICACAO = 180;

    public static final int TRACKING_NOTIFICACAO_TRYAGAIN = 181;
    public static final int TRACKING_NOTIFICACAO_VOLTAR = 182;
    public static final int TRACKING_NOTIFICACAO_SELECIONAR = 183;
    public static final int TRACKING_NOTIFICACAO_MARCAR_TODAS = 184;
    public static final int TRACKING_NOTIFICACAO_RELOAD = 185;

    /**
     * MENU_CTA is 187 and HOME_CTA is 186, declared in reverse of their numbers.
     */
    public static final int TRACKING_MENU_CTA = 187;
    public static final int TRACKING_HOME_CTA = 186;

    public static final int TRACKING_AJUDAVOUCHER_FECHAR = 184;
    public static final int TRACKING_AJUDAVOUCHER_VERVIDEO = 185;
    public static final int TRACKING_AJUDAVOUCHER_CONFIRMAR = 186;


    public static final int TRACKING_PREMIOVOUCHER_FECHAR = 187;
    public static final int TRACKING_PREMIOVOUCHER_RESGATAR = 188;
    public static final int TRACKING_PREMIOVOUCHER_RESGATARNAO = 189;
    public static final int TRACKING_PREMIOVOUCHER_RESGATARSIM = 190;

    public static final int TRACKING_GETSERVER_ERROR = 191;
    public static final int TRACKING_HOME_CARD = 191;
    /**
     * The calculator group starts back at 167, among the player ids above, and runs to 177 across
     * the next lines.
     */
    public static final int TRACKING_CALCULADORA_REINICIAR = 167;
    public static final int TRACKING_CALCULADORA_REINICARSIM= 168;
    public static final int TRACKING_CALCULADORA_REINICARNAO = 169;

    public static final int TRACKING_CALCULADORA_RESGATARGRUPO= 170;
    public static final int TRACKING_CALCULADORA_RESGATARGRUPOSIM= 171;
    public static final int TRACKING_CALCULADORA_RESGATARGRUPONAO= 172;

    public static final int TRACKING_CALCULADORA_EDITARITEM= 173;
    public static final int TRACKING_CALCULADORA_EDITARITEMCONFIRMAR= 174;
    public static final int TRACKING_CALCULADORA_EDITARITEMCANCELAR= 175;
    public static final int TRACKING_CALCULADORA_AUMENTARMUTIPLICADOR= 176;
    public static final int TRACKING_CALCULADORA_DIMINUIRMUTIPLICADOR= 177;

    public static final int TRACKING_MENU_ABRIRCALCULADORA= 166;
    public static final int TRACKING_RECEITA_OPENPDF = 109;
    public static final int TRACKING_RECEITA_OPENCALCULADORA = 110;

    public static final int TRACKING_RECEITAS_TRYAGAIN = 99;
    public static final int TRACKING_RECEITAS_RELOAD = 100;
    public static final int TRACKING_RECEITAS_FILTER = 101;
    public static final int TRACKING_RECEITAS_OPENRECEITA = 102;

    /**
     * Profile ids here use 50 to 63, and SELECTPERFIL (50) is declared after OPENNOTIFICATIONS
     * (51).
     */
    public static final int TRACKING_PERFIL_OPENNOTIFICATIONS = 51;
    public static final int TRACKING_PERFIL_SELECTPERFIL= 50;
    public static final int TRACKING_PERFIL_CHANGEAVATAR = 52;
    public static final int TRACKING_PERFIL_CHANGEAVATARCAMERA = 53;
    public static final int TRACKING_PERFIL_CHANGEAVATARBIBLIOTECA = 54;
    public static final int TRACKING_PERFIL_CHANGEAVATARCANCEL = 55;

    public static final int TRACKING_PERFIL_EDITPERFIL = 56;
    public static final int TRACKING_EDITARPERFIL_CANCELAR = 62;
    public static final int TRACKING_EDITARPERFIL_CONCLUIR = 63;

    public static final int TRACKING_PERFIL_PRENCHERNASCIMENTO = 57;
    public static final int TRACKING_PERFIL_PRENCHERGENERO = 58;
    public static final int TRACKING_PERFIL_PRENCHERPESQUISAS = 59;
    public static final int TRACKING_PERFIL_PRENCHERQUIZ = 60;
    public static final int TRACKING_PERFIL_SAIR = 61;

    /**
     * These are the highest values in the class, 204 to 206; no constant in this class takes 192
     * to 203.
     */
    public static final int TRACKING_COMPARTILHAR_ESCALACAO = 204;
    public static final int TRACKING_COMPARTILHAR = 205;
    public static final int TRACKING_MENU_VIDEOS = 206;

    public static final int TRACKING_PERFIL_VERRECEITA= 161;
    public static final int TRACKING_PERFIL_VERTREINAMENTOS = 162;

    public static final int TRACKING_PERFIL_JOGADOR_VOLTAR = 66;
    public static final int TRACKING_PERFIL_JOGADOR_TRYAGAIN = 67;
    public static final int TRACKING_PERFIL_JOGADOR_DADOS = 68;

    /**
     * Agenda ids close the class at 64 and 65, below the profile-player ids 66 to 68 declared just
     * above them.
     */
    public static final int TRACKING_AGENDA_TRYAGAIN = 64;
    public static final int TRACKING_AGENDA_COMPRARINGRESSO = 65;
}
