/*
 * Defines String tag constants with no logic or shared state. Three hold mixed-case text
 * (READ_ACTIVITY_TAG, DOWNLOAD_TAG, DIGEST_LIST_ACTIVITY_TAG); every other value is its field name
 * in lower case, as R_C_V_O71 holds "r_c_v_o71". Because field names in a class are distinct and
 * those names are all upper case, no two fields share a value. Each is a compile-time constant
 * copied into the classes that read it, so editing a literal takes effect there only after they
 * are recompiled.
 */
package com.norveza.y4.common.contants;

public class EventTags {
    /**
     * String matching is case-sensitive, so this value matches only the exact text "ReadActivity",
     * not "readactivity".
     */
    public static final String READ_ACTIVITY_TAG = "ReadActivity";

    /**
     * Numeric suffixes do not follow declaration order: 71 and 72 come first, then 3, 4, 8, 9 and
     * 10 further down, so a field's position says nothing about its number.
     */
    public static final String R_C_V_O71 = "r_c_v_o71";

    public static final String R_C_V_C72 = "r_c_v_c72";

    /**
     * A prefix test is too loose here: "d_cs", the value of D_CS below, is a prefix of "d_css",
     * "d_csc" and "d_cscw", so startsWith("d_cs") matches all four, while equals tells them apart.
     */
    public static final String D_CSS = "d_css";
    public static final String D_CSC = "d_csc";
    public static final String D_CSCW = "d_cscw";

    /**
     * These four values differ only in their final letter.
     */
    public static final String T_NCK = "t_nck";
    public static final String T_NCC = "t_ncc";
    public static final String T_NCB = "t_ncb";
    public static final String T_NCL = "t_ncl";

    public static final String R_NCS = "r_ncs";
    public static final String R_NCG = "r_ncg";

    // 批量点击
    public static final String BATCH_CLI_C = "batch_cli_c";

    public static final String R_C_SCE3 = "r_c_sce3";

    public static final String R_C_RI4 = "r_c_ri4";

    public static final String R_CDB8 = "r_cdb8";


    public static final String R_C_CB9 = "r_c_cb9";

    public static final String R_EE10 = "r_ee10";

    public static final String R_S_TP = "r_s_tp";


    public static final String R_GL_ATIME = "r_gl_atime";
    public static final String R_GL_PARAM = "r_gl_param";

    /**
     * Note the capital L inside "DownLoad"; a comparison against "Download" fails.
     */
    public static final String DOWNLOAD_TAG = "DownLoad";
    public static final String SD_NOT_ENOUGH = "sd_not_enough";

    public static final String R_S_CLI = "r_s_cli";
    public static final String R_D_D_T =  "r_d_d_t";
    public static final String R_D_D_A = "r_d_d_a";
    /**
     * "r_s_c_s" is a prefix of "r_s_c_s_s", and "screen_s_s" of "screen_s_suc", so these pairs can
     * only be told apart by an exact comparison.
     */
    public static final String R_S_C_S = "r_s_c_s";
    public static final String R_S_C_S_S = "r_s_c_s_s";
    public static final String SCREEN_S_S = "screen_s_s";
    public static final String SCREEN_S_C = "screen_s_c";
    public static final String SCREEN_S_SUC = "screen_s_suc";

    public static final String R_CCB = "r_ccb";
    public static final String R_CCS = "r_ccs";
    public static final String R_CCSU = "r_ccsu";

    /**
     * Mixed case like READ_ACTIVITY_TAG, so it also needs an exact, case-sensitive match.
     */
    public static final String DIGEST_LIST_ACTIVITY_TAG = "DigestListActivity";

    public static final String D_CHLS = "d_chls";
    public static final String D_CS = "d_cs";
    public static final String D_CR = "d_cr";

    /**
     * Suffixes 1 to 7 run in order here and continue to 14 in the next group.
     */
    public static final String R_S1 = "r_s1";
    public static final String R_S2 = "r_s2";
    public static final String R_L_S3 = "r_l_s3";
    public static final String R_P_C4 = "r_p_c4";
    public static final String R_N_C5 = "r_n_c5";
    public static final String R_J_P6 = "r_j_p6";
    public static final String R_C_P7 = "r_c_p7";

    public static final String R_S_M8 = "r_s_m8";
    public static final String R_D9 = "r_d9";
    public static final String R_N10 = "r_n10";
    public static final String R_C11 = "r_c11";
    public static final String R_D_F12 = "r_d_f12";
    public static final String R_I_F13 = "r_i_f13";
    public static final String R_D_F14 = "r_d_f14";

    public static final String R_B15 = "r_b15";
    public static final String R_B_C16 = "r_b_c16";
    public static final String R_B_S17 = "r_b_s17";
    public static final String R_M_T18 = "r_m_t18";


    public static final String R_D_S19 = "r_d_s19";
    public static final String R_M_S20 = "r_m_s20";

    public static final String R_O21 = "r_o21";
    public static final String R_C22 = "r_c22";
    public static final String R_C_I23 = "r_c_i23";
    public static final String R_B_C24 = "r_b_c24";
    public static final String R_B_B25 = "r_b_b25";
    public static final String R_C_T26 = "r_c_t26";
    public static final String R_C_S27 = "r_c_s27";
    public static final String R_C28 = "r_c28";
    public static final String R_S29 = "r_s29";
    public static final String R_C_C30 = "r_c_c30";
    public static final String R_U31 = "r_u31";
    public static final String R_U_E32 = "r_u_e32";
    public static final String R_E_L = "r_e_l";

    /**
     * Here an underscore separates the number, so "r_p_e_1" and the R_S1 value "r_s1" follow
     * different patterns; the suffix 1 also recurs in R_C_B_D1.
     */
    public static final String R_C_TH_1 = "r_c_th_1";
    public static final String R_P_D_1 = "r_p_d_1";
    public static final String R_P_D_2 = "r_p_d_2";
    public static final String R_P_E_1 = "r_p_e_1";
    public static final String R_P_E_2 = "r_p_e_2";
    public static final String R_P_E_3 = "r_p_e_3";
    public static final String R_P_E_4 = "r_p_e_4";
    public static final String R_P_E_5 = "r_p_e_5";
    public static final String R_P_E_6 = "r_p_e_6";
    public static final String R_P_E_7 = "r_p_e_7";
    public static final String R_C_S_C_T_L = "r_c_s_c_t_l";
    public static final String R_C_S_C_T_N= "r_c_s_c_t_n";

    public static final String R_O33 = "r_o33";
    public static final String R_C34 = "r_c34";

    public static final String R_O35 = "r_o35";
    public static final String R_C36 = "r_c36";

    public static final String R_O37 = "r_o37";
    public static final String R_C38 = "r_c38";

    public static final String R_S39 = "r_s39";
    public static final String R_S40 = "r_s40";
    public static final String R_S41 = "r_s41";

    public static final String R_N42 = "r_n42";

    /**
     * Declared between 42 and 43, R_MF98 carries the highest suffix in the class.
     */
    public static final String R_MF98 = "r_mf98";

    public static final String R_K_D43 = "r_k_d43";
    public static final String R_K_L44 = "r_k_l44";
    public static final String R_K_S45 = "r_k_s45";
    public static final String R_K_F46 = "r_k_f46";
    /**
     * Suffixes repeat across prefixes: 54 in R_S_W54 and R_B_S54, 55 in R_S_W55 and R_O55, 67 in
     * R_PA67 and R_C_F_D67, 68 in R_PA68 and R_C_C_F68, so a number alone does not identify a tag;
     * they are also declared out of numeric order, 54 and 55 before 50.
     */
    public static final String R_S_W54 = "r_s_w54";
    public static final String R_S_W55 = "r_s_w55";
    public static final String R_S_W50 = "r_s_w50";
    public static final String R_S_F51 = "r_s_f51";
    public static final String R_S_S52 = "r_s_s52";
    public static final String R_S_M53 = "r_s_m53";
    public static final String R_B_S54 = "r_b_s54";
    public static final String R_O55 = "r_o55";
    public static final String R_C56 = "r_c56";
    public static final String R_B_S57 = "r_b_s57";
    public static final String R_B_S_S = "r_b_s_s";
    public static final String R_B_LS58 = "r_b_ls58";
    public static final String R_C_IO59 = "r_c_io59";
    public static final String R_C_PS60 = "r_c_ps60";
    public static final String R_C61 = "r_c61";
    public static final String R_P_C62 = "r_p_c62";
    public static final String R_S_C63 = "r_s_c63";
    public static final String R_C_C64 = "r_c_c64";
    public static final String R_PA65 = "r_pa65";
    public static final String R_PA66 = "r_pa66";
    public static final String R_PA67 = "r_pa67";
    public static final String R_PA68 = "r_pa68";
    public static final String R_PA69 = "r_pa69";
    public static final String R_PA70 = "r_pa70";
    public static final String R_C_F_D67 = "r_c_f_d67";
    public static final String R_C_C_F68 = "r_c_c_f68";
    public static final String R_C_O_RB74 = "r_c_o_rb74";
    public static final String R_C_S_F75 = "r_c_s_f75";
    public static final String R_C_S_F76 = "r_c_s_f76";
    public static final String R_C_S_F77 = "r_c_s_f77";
    public static final String R_C_S_F78 = "r_c_s_f78";
    public static final String R_C_S_A79 = "r_c_s_a79";
    public static final String R_C_S_A80 = "r_c_s_a80";
    public static final String R_C_S_A81 = "r_c_s_a81";
    public static final String R_C_S_A82 = "r_c_s_a82";
    public static final String R_C_S_A83 = "r_c_s_a83";
    public static final String R_C_S_A84 = "r_c_s_a84";

    /**
     * "r_c_btn_7_s" starts with "r_c_btn_7", so only an exact comparison separates it from
     * R_C_BTN_7.
     */
    public static final String R_C_BTN_1 = "r_c_btn_1";
    public static final String R_C_BTN_2 = "r_c_btn_2";
    public static final String R_C_BTN_3 = "r_c_btn_3";
    public static final String R_C_BTN_4 = "r_c_btn_4";
    public static final String R_C_BTN_5 = "r_c_btn_5";
    public static final String R_C_BTN_6 = "r_c_btn_6";
    public static final String R_C_BTN_7 = "r_c_btn_7";
    public static final String R_C_BTN_8 = "r_c_btn_8";
    public static final String R_C_BTN_7_S = "r_c_btn_7_s";

    public static final String R_RE_R_E85 = "r_re_r_e85";
    public static final String R_RE_BR86 = "r_re_br86";
    public static final String R_RE_BR87 = "r_re_br87";
    public static final String R_RE_BR88 = "r_re_br88";
    public static final String R_RE_BR89 = "r_re_br89";

    public static final String R_C_B_D1 = "r_c_b_d1";

    /**
     * R_RE_O90 to R_RE_O97 carry consecutive suffixes 90 to 97 under several letters, and
     * R_RE_ANF_ERR ends the group without a number.
     */
    public static final String R_RE_O90 = "r_re_o90";
    public static final String R_RE_O91 = "r_re_o91";
    public static final String R_RE_M92 = "r_re_m92";
    public static final String R_RE_M93 = "r_re_m93";
    public static final String R_RE_O94 = "r_re_o94";
    public static final String R_RE_C95 = "r_re_c95";
    public static final String R_RE_S96 = "r_re_s96";
    public static final String R_RE_O97 = "r_re_o97";
    public static final String R_RE_ANF_ERR = "r_re_anf_err";

    /**
     * These share the "batch_" prefix with BATCH_CLI_C above, so a startsWith("batch_") check
     * matches all four.
     */
    public static final String BATCH_RC_M = "batch_rc_m";
    public static final String BATCH_RC_C = "batch_rc_c";
    public static final String BATCH_SC_B = "batch_sc_b";

}
