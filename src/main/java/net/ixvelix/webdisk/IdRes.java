/*
 * Declares 288 int identifier constants, ID_0 to ID_287, and no behavior. Each value is 2131361792
 * (0x7F0A0000) plus the number in its name, so the set fills 2131361792 to 2131362079 without gaps
 * or repeats. Because every index stays below 65536, these values never equal one in ArrayRes,
 * ColorRes, FractionRes, IntegerRes, InterpolatorRes or LayoutRes, whose blocks start at other
 * multiples of 65536. Fields appear in runs of 26 interleaved with single low entries rather than
 * in index order, and Java sets each field from its own literal, so moving or sorting lines
 * changes nothing. As compile-time constants they are inlined into callers and can serve as switch
 * case labels.
 */
package net.ixvelix.webdisk;

// Each constant is named after its entry index within the resource type.
public final class IdRes {
    /**
     * The first run covers ID_26 to ID_51, that is 2131361818 (0x7F0A001A) to 2131361843
     * (0x7F0A0033), each value one above the previous.
     */
    public static final int ID_26 = 2131361818;
    public static final int ID_27 = 2131361819;
    public static final int ID_28 = 2131361820;
    public static final int ID_29 = 2131361821;
    public static final int ID_30 = 2131361822;
    public static final int ID_31 = 2131361823;
    public static final int ID_32 = 2131361824;
    public static final int ID_33 = 2131361825;
    public static final int ID_34 = 2131361826;
    public static final int ID_35 = 2131361827;
    public static final int ID_36 = 2131361828;
    public static final int ID_37 = 2131361829;
    public static final int ID_38 = 2131361830;
    public static final int ID_39 = 2131361831;
    public static final int ID_40 = 2131361832;
    public static final int ID_41 = 2131361833;
    public static final int ID_42 = 2131361834;
    public static final int ID_43 = 2131361835;
    public static final int ID_44 = 2131361836;
    public static final int ID_45 = 2131361837;
    public static final int ID_46 = 2131361838;
    public static final int ID_47 = 2131361839;
    public static final int ID_48 = 2131361840;
    public static final int ID_49 = 2131361841;
    public static final int ID_50 = 2131361842;
    public static final int ID_51 = 2131361843;
    /**
     * ID_0 is the block base 2131361792, or 0x7F0A0000. It and ID_1 to ID_4 each sit alone between
     * the runs of 26, and ID_5 to ID_25 close the class.
     */
    public static final int ID_0 = 2131361792;
    /**
     * The declarations jump ahead to index 78 = 3 × 26 and cover 78 to 103 (0x7F0A004E to
     * 0x7F0A0067); the skipped indices 52 to 77 follow this run.
     */
    public static final int ID_78 = 2131361870;
    public static final int ID_79 = 2131361871;
    public static final int ID_80 = 2131361872;
    public static final int ID_81 = 2131361873;
    public static final int ID_82 = 2131361874;
    public static final int ID_83 = 2131361875;
    public static final int ID_84 = 2131361876;
    public static final int ID_85 = 2131361877;
    public static final int ID_86 = 2131361878;
    public static final int ID_87 = 2131361879;
    public static final int ID_88 = 2131361880;
    public static final int ID_89 = 2131361881;
    public static final int ID_90 = 2131361882;
    public static final int ID_91 = 2131361883;
    public static final int ID_92 = 2131361884;
    public static final int ID_93 = 2131361885;
    public static final int ID_94 = 2131361886;
    public static final int ID_95 = 2131361887;
    public static final int ID_96 = 2131361888;
    public static final int ID_97 = 2131361889;
    public static final int ID_98 = 2131361890;
    public static final int ID_99 = 2131361891;
    public static final int ID_100 = 2131361892;
    public static final int ID_101 = 2131361893;
    public static final int ID_102 = 2131361894;
    public static final int ID_103 = 2131361895;
    /**
     * Indices 52 to 77 (2131361844 to 2131361869) fill the gap between the first run, which ends
     * at 51, and the run above, which starts at 78.
     */
    public static final int ID_52 = 2131361844;
    public static final int ID_53 = 2131361845;
    public static final int ID_54 = 2131361846;
    public static final int ID_55 = 2131361847;
    public static final int ID_56 = 2131361848;
    public static final int ID_57 = 2131361849;
    public static final int ID_58 = 2131361850;
    public static final int ID_59 = 2131361851;
    public static final int ID_60 = 2131361852;
    public static final int ID_61 = 2131361853;
    public static final int ID_62 = 2131361854;
    public static final int ID_63 = 2131361855;
    public static final int ID_64 = 2131361856;
    public static final int ID_65 = 2131361857;
    public static final int ID_66 = 2131361858;
    public static final int ID_67 = 2131361859;
    public static final int ID_68 = 2131361860;
    public static final int ID_69 = 2131361861;
    public static final int ID_70 = 2131361862;
    public static final int ID_71 = 2131361863;
    public static final int ID_72 = 2131361864;
    public static final int ID_73 = 2131361865;
    public static final int ID_74 = 2131361866;
    public static final int ID_75 = 2131361867;
    public static final int ID_76 = 2131361868;
    public static final int ID_77 = 2131361869;
    /**
     * Second lone entry: 2131361793 - 2131361792 = 1.
     */
    public static final int ID_1 = 2131361793;
    /**
     * Same pattern one step higher: this run starts at 130 = 5 × 26 and covers 130 to 155, i.e.
     * 0x7F0A0082 to 0x7F0A009B, and the skipped 104 to 129 come next.
     */
    public static final int ID_130 = 2131361922;
    public static final int ID_131 = 2131361923;
    public static final int ID_132 = 2131361924;
    public static final int ID_133 = 2131361925;
    public static final int ID_134 = 2131361926;
    public static final int ID_135 = 2131361927;
    public static final int ID_136 = 2131361928;
    public static final int ID_137 = 2131361929;
    public static final int ID_138 = 2131361930;
    public static final int ID_139 = 2131361931;
    public static final int ID_140 = 2131361932;
    public static final int ID_141 = 2131361933;
    public static final int ID_142 = 2131361934;
    public static final int ID_143 = 2131361935;
    public static final int ID_144 = 2131361936;
    public static final int ID_145 = 2131361937;
    public static final int ID_146 = 2131361938;
    public static final int ID_147 = 2131361939;
    public static final int ID_148 = 2131361940;
    public static final int ID_149 = 2131361941;
    public static final int ID_150 = 2131361942;
    public static final int ID_151 = 2131361943;
    public static final int ID_152 = 2131361944;
    public static final int ID_153 = 2131361945;
    public static final int ID_154 = 2131361946;
    public static final int ID_155 = 2131361947;
    /**
     * Indices 104 to 129, 2131361896 to 2131361921 (0x7F0A0068 to 0x7F0A0081); since 129 + 1 =
     * 130, this run meets the one above exactly.
     */
    public static final int ID_104 = 2131361896;
    public static final int ID_105 = 2131361897;
    public static final int ID_106 = 2131361898;
    public static final int ID_107 = 2131361899;
    public static final int ID_108 = 2131361900;
    public static final int ID_109 = 2131361901;
    public static final int ID_110 = 2131361902;
    public static final int ID_111 = 2131361903;
    public static final int ID_112 = 2131361904;
    public static final int ID_113 = 2131361905;
    public static final int ID_114 = 2131361906;
    public static final int ID_115 = 2131361907;
    public static final int ID_116 = 2131361908;
    public static final int ID_117 = 2131361909;
    public static final int ID_118 = 2131361910;
    public static final int ID_119 = 2131361911;
    public static final int ID_120 = 2131361912;
    public static final int ID_121 = 2131361913;
    public static final int ID_122 = 2131361914;
    public static final int ID_123 = 2131361915;
    public static final int ID_124 = 2131361916;
    public static final int ID_125 = 2131361917;
    public static final int ID_126 = 2131361918;
    public static final int ID_127 = 2131361919;
    public static final int ID_128 = 2131361920;
    public static final int ID_129 = 2131361921;
    /**
     * Third lone entry, 2131361794, which is the base plus 2.
     */
    public static final int ID_2 = 2131361794;
    /**
     * This run covers 182 to 207, or 0x7F0A00B6 to 0x7F0A00CF; index i has value 2131361792 + i,
     * so ID_200 = 2131361792 + 200 = 2131361992.
     */
    public static final int ID_182 = 2131361974;
    public static final int ID_183 = 2131361975;
    public static final int ID_184 = 2131361976;
    public static final int ID_185 = 2131361977;
    public static final int ID_186 = 2131361978;
    public static final int ID_187 = 2131361979;
    public static final int ID_188 = 2131361980;
    public static final int ID_189 = 2131361981;
    public static final int ID_190 = 2131361982;
    public static final int ID_191 = 2131361983;
    public static final int ID_192 = 2131361984;
    public static final int ID_193 = 2131361985;
    public static final int ID_194 = 2131361986;
    public static final int ID_195 = 2131361987;
    public static final int ID_196 = 2131361988;
    public static final int ID_197 = 2131361989;
    public static final int ID_198 = 2131361990;
    public static final int ID_199 = 2131361991;
    public static final int ID_200 = 2131361992;
    public static final int ID_201 = 2131361993;
    public static final int ID_202 = 2131361994;
    public static final int ID_203 = 2131361995;
    public static final int ID_204 = 2131361996;
    public static final int ID_205 = 2131361997;
    public static final int ID_206 = 2131361998;
    public static final int ID_207 = 2131361999;
    /**
     * Indices 156 to 181 fill the space between 155, where the run starting at 130 ends, and 182;
     * ID_181 = 2131361973 = 0x7F0A00B5.
     */
    public static final int ID_156 = 2131361948;
    public static final int ID_157 = 2131361949;
    public static final int ID_158 = 2131361950;
    public static final int ID_159 = 2131361951;
    public static final int ID_160 = 2131361952;
    public static final int ID_161 = 2131361953;
    public static final int ID_162 = 2131361954;
    public static final int ID_163 = 2131361955;
    public static final int ID_164 = 2131361956;
    public static final int ID_165 = 2131361957;
    public static final int ID_166 = 2131361958;
    public static final int ID_167 = 2131361959;
    public static final int ID_168 = 2131361960;
    public static final int ID_169 = 2131361961;
    public static final int ID_170 = 2131361962;
    public static final int ID_171 = 2131361963;
    public static final int ID_172 = 2131361964;
    public static final int ID_173 = 2131361965;
    public static final int ID_174 = 2131361966;
    public static final int ID_175 = 2131361967;
    public static final int ID_176 = 2131361968;
    public static final int ID_177 = 2131361969;
    public static final int ID_178 = 2131361970;
    public static final int ID_179 = 2131361971;
    public static final int ID_180 = 2131361972;
    public static final int ID_181 = 2131361973;
    /**
     * Fourth lone entry, the base plus 3, which is 2131361795.
     */
    public static final int ID_3 = 2131361795;
    /**
     * Run 234 to 259 crosses from one byte into two: 234 is 0x0EA and 259 is 0x103. These values
     * span 0x7F0A00EA to 0x7F0A0103, and the upper 16 bits stay 0x7F0A throughout.
     */
    public static final int ID_234 = 2131362026;
    public static final int ID_235 = 2131362027;
    public static final int ID_236 = 2131362028;
    public static final int ID_237 = 2131362029;
    public static final int ID_238 = 2131362030;
    public static final int ID_239 = 2131362031;
    public static final int ID_240 = 2131362032;
    public static final int ID_241 = 2131362033;
    public static final int ID_242 = 2131362034;
    public static final int ID_243 = 2131362035;
    public static final int ID_244 = 2131362036;
    public static final int ID_245 = 2131362037;
    public static final int ID_246 = 2131362038;
    public static final int ID_247 = 2131362039;
    public static final int ID_248 = 2131362040;
    public static final int ID_249 = 2131362041;
    public static final int ID_250 = 2131362042;
    public static final int ID_251 = 2131362043;
    public static final int ID_252 = 2131362044;
    public static final int ID_253 = 2131362045;
    public static final int ID_254 = 2131362046;
    public static final int ID_255 = 2131362047;
    public static final int ID_256 = 2131362048;
    public static final int ID_257 = 2131362049;
    public static final int ID_258 = 2131362050;
    public static final int ID_259 = 2131362051;
    /**
     * Indices 208 to 233 (2131362000 to 2131362025) close the hole between 207 and 234.
     */
    public static final int ID_208 = 2131362000;
    public static final int ID_209 = 2131362001;
    public static final int ID_210 = 2131362002;
    public static final int ID_211 = 2131362003;
    public static final int ID_212 = 2131362004;
    public static final int ID_213 = 2131362005;
    public static final int ID_214 = 2131362006;
    public static final int ID_215 = 2131362007;
    public static final int ID_216 = 2131362008;
    public static final int ID_217 = 2131362009;
    public static final int ID_218 = 2131362010;
    public static final int ID_219 = 2131362011;
    public static final int ID_220 = 2131362012;
    public static final int ID_221 = 2131362013;
    public static final int ID_222 = 2131362014;
    public static final int ID_223 = 2131362015;
    public static final int ID_224 = 2131362016;
    public static final int ID_225 = 2131362017;
    public static final int ID_226 = 2131362018;
    public static final int ID_227 = 2131362019;
    public static final int ID_228 = 2131362020;
    public static final int ID_229 = 2131362021;
    public static final int ID_230 = 2131362022;
    public static final int ID_231 = 2131362023;
    public static final int ID_232 = 2131362024;
    public static final int ID_233 = 2131362025;
    /**
     * Fifth lone entry: 2131361796 = base + 4.
     */
    public static final int ID_4 = 2131361796;
    /**
     * The next run starts at 286 = 11 × 26, but the set ends at 287. It therefore holds only
     * ID_286 (0x7F0A011E) and ID_287 (0x7F0A011F), the highest value in the class.
     */
    public static final int ID_286 = 2131362078;
    public static final int ID_287 = 2131362079;
    /**
     * Indices 260 to 285, 2131362052 to 2131362077 (0x7F0A0104 to 0x7F0A011D), complete every
     * index below 286.
     */
    public static final int ID_260 = 2131362052;
    public static final int ID_261 = 2131362053;
    public static final int ID_262 = 2131362054;
    public static final int ID_263 = 2131362055;
    public static final int ID_264 = 2131362056;
    public static final int ID_265 = 2131362057;
    public static final int ID_266 = 2131362058;
    public static final int ID_267 = 2131362059;
    public static final int ID_268 = 2131362060;
    public static final int ID_269 = 2131362061;
    public static final int ID_270 = 2131362062;
    public static final int ID_271 = 2131362063;
    public static final int ID_272 = 2131362064;
    public static final int ID_273 = 2131362065;
    public static final int ID_274 = 2131362066;
    public static final int ID_275 = 2131362067;
    public static final int ID_276 = 2131362068;
    public static final int ID_277 = 2131362069;
    public static final int ID_278 = 2131362070;
    public static final int ID_279 = 2131362071;
    public static final int ID_280 = 2131362072;
    public static final int ID_281 = 2131362073;
    public static final int ID_282 = 2131362074;
    public static final int ID_283 = 2131362075;
    public static final int ID_284 = 2131362076;
    public static final int ID_285 = 2131362077;
    /**
     * Indices 5 to 25 appear in order, 2131361797 to 2131361817; together with ID_26 at the top of
     * the class, they close the range 0 to 287.
     */
    public static final int ID_5 = 2131361797;
    public static final int ID_6 = 2131361798;
    public static final int ID_7 = 2131361799;
    public static final int ID_8 = 2131361800;
    public static final int ID_9 = 2131361801;
    public static final int ID_10 = 2131361802;
    public static final int ID_11 = 2131361803;
    public static final int ID_12 = 2131361804;
    public static final int ID_13 = 2131361805;
    public static final int ID_14 = 2131361806;
    public static final int ID_15 = 2131361807;
    public static final int ID_16 = 2131361808;
    public static final int ID_17 = 2131361809;
    public static final int ID_18 = 2131361810;
    public static final int ID_19 = 2131361811;
    public static final int ID_20 = 2131361812;
    public static final int ID_21 = 2131361813;
    public static final int ID_22 = 2131361814;
    public static final int ID_23 = 2131361815;
    public static final int ID_24 = 2131361816;
    /**
     * The next index past the range is 288, whose value would be 2131361792 + 288 = 2131362080.
     * Java rejects a repeated field name but not a repeated value, so reusing an existing number
     * would give two names the same identifier.
     */
    public static final int ID_25 = 2131361817;
}
