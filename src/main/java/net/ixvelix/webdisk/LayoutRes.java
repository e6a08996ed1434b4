/*
 * Declares 235 int identifier constants, LAYOUT_0 to LAYOUT_234, and nothing else. Every value
 * equals 2131558400 plus the number in the name, so the fields cover 2131558400 to 2131558634 one
 * to one, with no index missing and none used twice. The fields follow no index order, and each
 * takes its value from its own literal, so reordering lines changes nothing. Editing a literal,
 * however, silently breaks the match between name and value. They are compile-time constants,
 * inlined into any class that reads them and usable as switch case labels.
 */
package net.ixvelix.webdisk;

// Each constant is named after its entry index within the resource type.
public final class LayoutRes {
    /**
     * First declared, LAYOUT_34: 2131558434 - 2131558400 = 34, i.e. 0x7F0D0022; the low 16 bits of
     * every value here give the index the same way.
     */
    public static final int LAYOUT_34 = 2131558434;
    public static final int LAYOUT_101 = 2131558501;
    public static final int LAYOUT_25 = 2131558425;
    /**
     * The base itself, 0x7F0D0000; every other LAYOUT value is this plus 1 to 234. Indices must
     * stay below 65536 to keep the upper 16 bits at 0x7F0D, the part that keeps this block apart
     * from IdRes (0x7F0A) and InterpolatorRes (0x7F0C).
     */
    public static final int LAYOUT_0 = 2131558400;
    public static final int LAYOUT_70 = 2131558470;
    public static final int LAYOUT_100 = 2131558500;
    public static final int LAYOUT_98 = 2131558498;
    public static final int LAYOUT_38 = 2131558438;
    /**
     * LAYOUT_120 = 2131558520 = base + 120 = 0x7F0D0078, a jump from index 38 on the line above to
     * 120 here.
     */
    public static final int LAYOUT_120 = 2131558520;
    public static final int LAYOUT_64 = 2131558464;
    public static final int LAYOUT_117 = 2131558517;
    public static final int LAYOUT_24 = 2131558424;
    public static final int LAYOUT_146 = 2131558546;
    public static final int LAYOUT_127 = 2131558527;
    public static final int LAYOUT_40 = 2131558440;
    public static final int LAYOUT_86 = 2131558486;
    public static final int LAYOUT_65 = 2131558465;
    public static final int LAYOUT_55 = 2131558455;
    public static final int LAYOUT_1 = 2131558401;
    public static final int LAYOUT_143 = 2131558543;
    public static final int LAYOUT_26 = 2131558426;
    public static final int LAYOUT_12 = 2131558412;
    public static final int LAYOUT_13 = 2131558413;
    /**
     * LAYOUT_5 and LAYOUT_6, at 2131558405 and 2131558406, appear near the end of the class.
     * Together with entries like this one, they complete the low indices 0 to 9 that are spread
     * across the file.
     */
    public static final int LAYOUT_8 = 2131558408;
    /**
     * LAYOUT_217 = 0x7F0D00D9; entries above 200 are scattered through the class and mixed with
     * single digits such as LAYOUT_8 just above.
     */
    public static final int LAYOUT_217 = 2131558617;
    public static final int LAYOUT_93 = 2131558493;
    public static final int LAYOUT_82 = 2131558482;
    public static final int LAYOUT_175 = 2131558575;
    public static final int LAYOUT_163 = 2131558563;
    public static final int LAYOUT_165 = 2131558565;
    public static final int LAYOUT_81 = 2131558481;
    public static final int LAYOUT_19 = 2131558419;
    public static final int LAYOUT_89 = 2131558489;
    public static final int LAYOUT_99 = 2131558499;
    public static final int LAYOUT_150 = 2131558550;
    public static final int LAYOUT_229 = 2131558629;
    /**
     * Highest index: 2131558634 = 0x7F0D00EA, so 234 + 1 = 235 values fill the block from the
     * base.
     */
    public static final int LAYOUT_234 = 2131558634;
    public static final int LAYOUT_171 = 2131558571;
    public static final int LAYOUT_189 = 2131558589;
    public static final int LAYOUT_213 = 2131558613;
    public static final int LAYOUT_231 = 2131558631;
    public static final int LAYOUT_224 = 2131558624;
    public static final int LAYOUT_167 = 2131558567;
    public static final int LAYOUT_172 = 2131558572;
    public static final int LAYOUT_191 = 2131558591;
    public static final int LAYOUT_209 = 2131558609;
    public static final int LAYOUT_207 = 2131558607;
    public static final int LAYOUT_168 = 2131558568;
    public static final int LAYOUT_188 = 2131558588;
    public static final int LAYOUT_223 = 2131558623;
    public static final int LAYOUT_149 = 2131558549;
    public static final int LAYOUT_170 = 2131558570;
    public static final int LAYOUT_169 = 2131558569;
    public static final int LAYOUT_218 = 2131558618;
    public static final int LAYOUT_78 = 2131558478;
    public static final int LAYOUT_95 = 2131558495;
    public static final int LAYOUT_138 = 2131558538;
    public static final int LAYOUT_129 = 2131558529;
    public static final int LAYOUT_30 = 2131558430;
    public static final int LAYOUT_29 = 2131558429;
    public static final int LAYOUT_39 = 2131558439;
    public static final int LAYOUT_73 = 2131558473;
    public static final int LAYOUT_155 = 2131558555;
    public static final int LAYOUT_161 = 2131558561;
    public static final int LAYOUT_159 = 2131558559;
    public static final int LAYOUT_173 = 2131558573;
    public static final int LAYOUT_164 = 2131558564;
    public static final int LAYOUT_136 = 2131558536;
    public static final int LAYOUT_162 = 2131558562;
    /**
     * Indices 176 to 181 appear here in the order 178, 177, 180, 181, 176, 179. These are six
     * consecutive values, 2131558576 to 2131558581, that together leave no gap.
     */
    public static final int LAYOUT_178 = 2131558578;
    public static final int LAYOUT_177 = 2131558577;
    public static final int LAYOUT_180 = 2131558580;
    public static final int LAYOUT_181 = 2131558581;
    public static final int LAYOUT_176 = 2131558576;
    public static final int LAYOUT_179 = 2131558579;
    /**
     * Indices 156 to 160 are likewise shuffled here (156, 160, 157, 158), with 159 declared a few
     * lines higher.
     */
    public static final int LAYOUT_156 = 2131558556;
    public static final int LAYOUT_160 = 2131558560;
    public static final int LAYOUT_157 = 2131558557;
    public static final int LAYOUT_158 = 2131558558;
    public static final int LAYOUT_49 = 2131558449;
    /**
     * LAYOUT_233 and LAYOUT_232 are declared in descending order, 2131558633 then 2131558632; the
     * order between neighbours carries no meaning for the values.
     */
    public static final int LAYOUT_233 = 2131558633;
    public static final int LAYOUT_232 = 2131558632;
    public static final int LAYOUT_145 = 2131558545;
    public static final int LAYOUT_79 = 2131558479;
    public static final int LAYOUT_83 = 2131558483;
    public static final int LAYOUT_68 = 2131558468;
    public static final int LAYOUT_14 = 2131558414;
    public static final int LAYOUT_187 = 2131558587;
    /**
     * Indices 182 to 206 are mixed here with LAYOUT_135. For example, LAYOUT_199 = 2131558599 and
     * LAYOUT_135 = 2131558535, each still the base plus its index.
     */
    public static final int LAYOUT_199 = 2131558599;
    public static final int LAYOUT_195 = 2131558595;
    public static final int LAYOUT_193 = 2131558593;
    public static final int LAYOUT_198 = 2131558598;
    public static final int LAYOUT_203 = 2131558603;
    public static final int LAYOUT_197 = 2131558597;
    public static final int LAYOUT_202 = 2131558602;
    public static final int LAYOUT_135 = 2131558535;
    public static final int LAYOUT_200 = 2131558600;
    public static final int LAYOUT_196 = 2131558596;
    public static final int LAYOUT_185 = 2131558585;
    public static final int LAYOUT_184 = 2131558584;
    public static final int LAYOUT_182 = 2131558582;
    public static final int LAYOUT_186 = 2131558586;
    public static final int LAYOUT_204 = 2131558604;
    public static final int LAYOUT_194 = 2131558594;
    public static final int LAYOUT_206 = 2131558606;
    public static final int LAYOUT_183 = 2131558583;
    public static final int LAYOUT_222 = 2131558622;
    public static final int LAYOUT_212 = 2131558612;
    public static final int LAYOUT_230 = 2131558630;
    public static final int LAYOUT_166 = 2131558566;
    public static final int LAYOUT_208 = 2131558608;
    public static final int LAYOUT_220 = 2131558620;
    public static final int LAYOUT_221 = 2131558621;
    public static final int LAYOUT_219 = 2131558619;
    public static final int LAYOUT_225 = 2131558625;
    public static final int LAYOUT_148 = 2131558548;
    public static final int LAYOUT_190 = 2131558590;
    public static final int LAYOUT_27 = 2131558427;
    public static final int LAYOUT_115 = 2131558515;
    public static final int LAYOUT_87 = 2131558487;
    public static final int LAYOUT_7 = 2131558407;
    public static final int LAYOUT_9 = 2131558409;
    /**
     * LAYOUT_2, LAYOUT_3 and LAYOUT_4 are consecutive here, 2131558402 to 2131558404.
     */
    public static final int LAYOUT_2 = 2131558402;
    public static final int LAYOUT_3 = 2131558403;
    public static final int LAYOUT_4 = 2131558404;
    public static final int LAYOUT_174 = 2131558574;
    public static final int LAYOUT_205 = 2131558605;
    public static final int LAYOUT_67 = 2131558467;
    public static final int LAYOUT_33 = 2131558433;
    public static final int LAYOUT_85 = 2131558485;
    public static final int LAYOUT_96 = 2131558496;
    public static final int LAYOUT_144 = 2131558544;
    public static final int LAYOUT_80 = 2131558480;
    public static final int LAYOUT_153 = 2131558553;
    public static final int LAYOUT_45 = 2131558445;
    public static final int LAYOUT_46 = 2131558446;
    public static final int LAYOUT_152 = 2131558552;
    public static final int LAYOUT_154 = 2131558554;
    public static final int LAYOUT_16 = 2131558416;
    public static final int LAYOUT_126 = 2131558526;
    /**
     * Indices 228, 227 and 226 run downward, 2131558628 to 2131558626, between LAYOUT_126 and the
     * run starting at 130.
     */
    public static final int LAYOUT_228 = 2131558628;
    public static final int LAYOUT_227 = 2131558627;
    public static final int LAYOUT_226 = 2131558626;
    /**
     * Indices 130 to 134 appear in the order 130, 134, 132, 133, 131, with values 2131558530 to
     * 2131558534 (0x7F0D0082 to 0x7F0D0086).
     */
    public static final int LAYOUT_130 = 2131558530;
    public static final int LAYOUT_134 = 2131558534;
    public static final int LAYOUT_132 = 2131558532;
    public static final int LAYOUT_133 = 2131558533;
    public static final int LAYOUT_131 = 2131558531;
    public static final int LAYOUT_137 = 2131558537;
    public static final int LAYOUT_11 = 2131558411;
    public static final int LAYOUT_141 = 2131558541;
    public static final int LAYOUT_94 = 2131558494;
    public static final int LAYOUT_90 = 2131558490;
    public static final int LAYOUT_88 = 2131558488;
    public static final int LAYOUT_48 = 2131558448;
    public static final int LAYOUT_75 = 2131558475;
    public static final int LAYOUT_50 = 2131558450;
    public static final int LAYOUT_76 = 2131558476;
    public static final int LAYOUT_106 = 2131558506;
    public static final int LAYOUT_201 = 2131558601;
    public static final int LAYOUT_192 = 2131558592;
    public static final int LAYOUT_60 = 2131558460;
    public static final int LAYOUT_63 = 2131558463;
    public static final int LAYOUT_140 = 2131558540;
    public static final int LAYOUT_59 = 2131558459;
    public static final int LAYOUT_61 = 2131558461;
    public static final int LAYOUT_62 = 2131558462;
    public static final int LAYOUT_139 = 2131558539;
    public static final int LAYOUT_72 = 2131558472;
    public static final int LAYOUT_84 = 2131558484;
    public static final int LAYOUT_28 = 2131558428;
    public static final int LAYOUT_47 = 2131558447;
    public static final int LAYOUT_15 = 2131558415;
    public static final int LAYOUT_10 = 2131558410;
    /**
     * Indices 110 to 114 appear in the order 111, 114, 110, 112, 113. Subtracting the base gives
     * back each name, e.g. 2131558514 - 2131558400 = 114.
     */
    public static final int LAYOUT_111 = 2131558511;
    public static final int LAYOUT_114 = 2131558514;
    public static final int LAYOUT_110 = 2131558510;
    public static final int LAYOUT_112 = 2131558512;
    public static final int LAYOUT_113 = 2131558513;
    public static final int LAYOUT_18 = 2131558418;
    /**
     * Indices 210 to 216 show the same kind of shuffle, 211, 215, 214, 216, 210, while 212 and 213
     * are declared elsewhere.
     */
    public static final int LAYOUT_211 = 2131558611;
    public static final int LAYOUT_215 = 2131558615;
    public static final int LAYOUT_214 = 2131558614;
    public static final int LAYOUT_216 = 2131558616;
    public static final int LAYOUT_210 = 2131558610;
    public static final int LAYOUT_44 = 2131558444;
    public static final int LAYOUT_20 = 2131558420;
    public static final int LAYOUT_107 = 2131558507;
    public static final int LAYOUT_54 = 2131558454;
    public static final int LAYOUT_53 = 2131558453;
    public static final int LAYOUT_77 = 2131558477;
    public static final int LAYOUT_109 = 2131558509;
    public static final int LAYOUT_105 = 2131558505;
    public static final int LAYOUT_58 = 2131558458;
    public static final int LAYOUT_104 = 2131558504;
    public static final int LAYOUT_74 = 2131558474;
    public static final int LAYOUT_108 = 2131558508;
    public static final int LAYOUT_52 = 2131558452;
    public static final int LAYOUT_51 = 2131558451;
    public static final int LAYOUT_66 = 2131558466;
    public static final int LAYOUT_97 = 2131558497;
    public static final int LAYOUT_36 = 2131558436;
    public static final int LAYOUT_57 = 2131558457;
    public static final int LAYOUT_116 = 2131558516;
    public static final int LAYOUT_32 = 2131558432;
    public static final int LAYOUT_92 = 2131558492;
    public static final int LAYOUT_128 = 2131558528;
    public static final int LAYOUT_142 = 2131558542;
    public static final int LAYOUT_125 = 2131558525;
    /**
     * LAYOUT_121 to LAYOUT_124 sit in index order, 0x7F0D0079 to 0x7F0D007C, with LAYOUT_125
     * declared just before them.
     */
    public static final int LAYOUT_121 = 2131558521;
    public static final int LAYOUT_122 = 2131558522;
    public static final int LAYOUT_123 = 2131558523;
    public static final int LAYOUT_124 = 2131558524;
    public static final int LAYOUT_151 = 2131558551;
    public static final int LAYOUT_41 = 2131558441;
    public static final int LAYOUT_5 = 2131558405;
    public static final int LAYOUT_6 = 2131558406;
    public static final int LAYOUT_69 = 2131558469;
    public static final int LAYOUT_103 = 2131558503;
    public static final int LAYOUT_102 = 2131558502;
    public static final int LAYOUT_21 = 2131558421;
    public static final int LAYOUT_35 = 2131558435;
    public static final int LAYOUT_42 = 2131558442;
    public static final int LAYOUT_37 = 2131558437;
    public static final int LAYOUT_71 = 2131558471;
    public static final int LAYOUT_119 = 2131558519;
    public static final int LAYOUT_91 = 2131558491;
    public static final int LAYOUT_56 = 2131558456;
    public static final int LAYOUT_118 = 2131558518;
    public static final int LAYOUT_17 = 2131558417;
    public static final int LAYOUT_22 = 2131558422;
    public static final int LAYOUT_23 = 2131558423;
    public static final int LAYOUT_147 = 2131558547;
    public static final int LAYOUT_43 = 2131558443;
    /**
     * Last declared, LAYOUT_31 = 2131558431. An added entry would take index 235, value
     * 2131558635. Reusing an existing number would still compile, because Java checks field names
     * and not values, but it would leave two names for one identifier.
     */
    public static final int LAYOUT_31 = 2131558431;
}
