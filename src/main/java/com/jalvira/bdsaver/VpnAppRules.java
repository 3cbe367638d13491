/*
 * Builds per-app routing rules for a VpnService.Builder, and checks the installed package's own
 * signing certificate against a stored hash. excludeApps and allowApps pass package names to
 * addDisallowedApplication or addAllowedApplication, and they ignore any call that throws. Each
 * name is produced by helper.protect from an encoded literal. Android lets one builder take either
 * disallowed or allowed applications but not both, so a caller should run only one of the two on a
 * given builder; the other set of calls would throw and be dropped without notice. verifySignature
 * reads the package signatures through helper.appContext, and on a mismatch it posts messages and
 * schedules DelayedExitTask on helper.mainHandler.
 */
package com.jalvira.bdsaver;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.VpnService;
import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;

import util.helper;

/**
 * Has no fields and only static methods. The only shared state it relies on is helper's static
 * appContext and mainHandler, which verifySignature reads.
 */
public class VpnAppRules {

    /**
     * Adds each listed package to the builder's disallowed set so that its traffic bypasses the
     * VPN interface. Each call sits in its own try, so one failure skips only that entry and the
     * rest are still applied. Failures include PackageManager.NameNotFoundException for a package
     * not installed on the device, and UnsupportedOperationException if allowed applications were
     * already added to this builder. The result is true in every case, so it tells the caller
     * nothing about how many entries took effect.
     */
    public static boolean excludeApps(VpnService.Builder builder) {
        int sdk = Build.VERSION.SDK_INT;

        // The empty catch leaves no trace of a failed entry: nothing is logged and the next call
        // runs. The try also covers helper.protect, so an error while decoding a name is swallowed
        // the same way. If every entry fails, no app is excluded and the builder routes all apps
        // through the tunnel.
        try { builder.addDisallowedApplication(helper.protect("051201213211148220219224203148218213216216203212218148202213221212210213199202203216")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("046197210139209190196208204195209139209209204207207194203209139201198209194")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("054207219217154217219206213216213224229210216219227154224219222222209218224154220222219210")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042183195193130186198195199200203189198185130181194184198195189184")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("040180192190127190192179186189186197202183189192200127197199193")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("039177189187124195194189192192179188194124177186183179188194")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("040180192190127181182189193185186180192181182195127183189198181")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042183195193130182189200200195198198185194200130183192189185194200")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042189194200185192192189187185193199130200195198198184198195189184")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("048195207205142208193207204207196142212207210210197206212211197193210195200146")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("046197210139209190196208204195209139209209204207207194203209139201198209194")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("045189201199136207206201204204191200206136189198195191200206136202204201")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("048195207205142194201212212207210210197206212142195204201197206212142208210207")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("046192204202139202204191198201198209214195201204212139209204207207194203209")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("043186198196133203188188198197202198189203133209203198201201188197203")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("051201213211148220219224203148218213216216203212218148202213221212210213199202203216")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("045209191187208191136206191189194136198195188204191206201204204191200206")); } catch (Exception e) { }

        // Each entry stands alone. Whether one succeeds or fails does not change how the next one
        // is handled, and the blank line above does not change how the calls are treated.
        try { builder.addDisallowedApplication(helper.protect("037174186184121172182180185178180121191186189189176185191")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("030159171106179161106176171174174161170176")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("034168180178115186185180183183170179185115188170167")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("048195207205142196197204208200201195207196197210142198204213196142208193201196")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("033172187177182171175112168180167167112187182181")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("048218201207206142212197195200206207204207199217142215197212207210210197206212")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("048195207205142212197197207206211207198212142218212207210210197206212208210207")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("043186198196133198192187184199199202133185192203203198201201188197203")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("052204216214151207222221216219219206215221151221216219219206215221151204213210206215221")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("049198210208145197204202207220197215145196209199213210204199145198207204200209215")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("043186198196133197184199198195198205187133199192201184203188186184203")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("040180192191191182180197127197192195195182191197193192200182195")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("040197192195195182191197181190127181192200191189192178181182195")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("037174186184121191186189189176185191170187183172196176189")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042183195193130186198195199200203189198185130181194184198195189184")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("039183194124188187124194189192192179188194193179175192177182")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042183195193130196181203196198189194200199130200195198194181184195")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("054207219217154217219206213216213224229210216219227154224219222222209218224154220222219210")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("051201213211148167212202216213207202167148170216213207170213221212210213199202203216")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("046192204202139190205205209207198192200194207139202214209204207207194203209")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("064228240238175232226238230238226237245175244245243230226238245240243243230239245247234229230240244175241243240")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("060235225236221166217232232235220231219236231234166236231234234221230236235221217234219224236231231228")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("043186198196133199192207188195203188186191133199203198201201188197203")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("046192204202139208200214209194192197139208202190207209202204211198194193191")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042183195193130193181184193181204189194183130200195198198185194200")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("048195207205142205207194201204201212217198204207215142212214208142208210207198")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("040180192190127190182181186178184182197127178191181195192186181")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("057225228217160226228225224219224235211228225229222211232160222219212228215230225228228215224230")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("036188190118170177188192118181173172177169118184186183")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("048200213142212193199211207198212142212212207210210197206212142206207193196211")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("030176178106158165176180106169161160165157")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("045187202202136189201199136206201204204191200206190201209200198201187190")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("046198203139190205205208202190208197139205204212194207209204207207194203209")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("040180192190127190192179186189186197202183189192200127197199193")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("063225237235172242237240240227236242226237245236234237223226227240172242237240240227236242227235237244231227")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("051201213211148199214214218216207201209203216148211223218213216216203212218214216213")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("060219231229166221240236234217236231234234221230236232228237235230221239166229241217230220234231225220")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("031162174172109172179109179174177177164173179")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("031179174174171179174109179174177177164173179")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("057213225223160212219230230225228228215224230160211224214228225219214160212230228215223225230215")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("045189201199136206201204204191200206205191187204189194191204136202204201")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("051212203218148216203202210207205206218212207212205148216203202218213216216203212218")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("049198210208145211204219200207215200198203145211215210213213200209215145211213210")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("036171183181118171180183189172118188183186186173182188")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("039177189187124194189192192179188194193179175192177182179192")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("043186198196133197198199204202133202196184201203203198201201188197203")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("084267279277214284272285278275265266276269214265278268282279273268214265282273270263266273276276265272218220214235276279285268263252279282282269278284")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("076255250268269199269270267267254263269199262264271258254199255258261254199257253199253264272263261264250253254267199268254250267252257")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("051201213211148217207200203216207199212221207210202199214214217148218199214203203216")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("060219231229166225219221219231228220217232232235166236231234234221230236236234217219227221234232234231")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("058216228226163220214226218226214225233163232233231218214226233228231231218227233235222217218228232")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("034180183172115190185184184186167185174185177170184")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("040181195192186181127203178182182190127197192195195182191197202")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("052209222151203222221206151205202202210151202214216219208151205219221216219219206215221")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("045189201199136193187199191199187198206136206201204204191200206209195212")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("033166112166112182166177185176174177163166167180")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("057224215230160228215214222219217218230224219224217160228215214230225228228215224230222219230215")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("061234237226169228239238220238234225239242220237224169239234237237224233239169238239237224220232228233226")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("055221216225229208221208210225212208227216222221226157195222225225212221227181216221211212225")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("036183186175118190177173182188183118170186173173194173")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("043186198196133192192199195184208188201133202204197199195184208188201")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("054207219217154205220220223227213230154228224219222222209218224223213224209213208207211205")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("055210222220157227228225209222227222225225212221227208223223157211222230221219222208211212225")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("049197204215206204209202145215210213213200209215145199210218209207210196199200213")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("064234240175232234245233246227175244236250233226228236230243179175238226232239230245244230226243228233241243240")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042183195193130193181199200185198203195191130182189200183181199200")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("028154169169103162156168167103164105114")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("040192195184127199186182191197192127193195192179195182182203182")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("036171183181118188173171176170177177118187173173172186")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("049198210208145214209210218206204218204145196209199213210204199145215210206200209")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("036171183181118187184177192180169170187118188183186192")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("040180192190127178193193127200178197180185197192195195182191197")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("039194179177182124186189188181187175124194189192192179188194")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("043188190192133203198201201188197208133187198206197195198184187188201")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("049213210198206214145215216213206200220215210213213200209215145211207196220200213")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("048195207205142199197212142180207210210197206212211191179197193210195200197210")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("058216228226163222217218214232228219233163237233231218226218233228231231218227233219222227217218231")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("061222234232169231226220231231220237223234169236221228239239234237237224233239222231228224233239235237234")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("058216228226163219234233228231231218227233163233228231231218227233163216225222218227233163229231228")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("066231243241178240235229240240229246232243178253243249248243246246233242248231243242248246243240240233246244246243")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("064228240238175234229230226244240231245175249245243230238230245240243243230239245231234239229230243241237246244")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("036183186175118173184177171118186186173182188184186183")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("054207219217154205220220223154218209205222207209154224219222222209218224223209205222207212")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("036171183181118169171183187118189188183186186173182188")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042194185200130200195198198185194200200195189199185130186198185185")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("057213225223160213211212231234211223211226211213218215160213222225231214235230225228228215224230")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042195198187130189200199181199195186200203181198185130184181199200")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("039189192181124194192175188193178192189183178124186183194179")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("058216228226163227232214221228227218238229228233163215231222214227163233228231231218227233222214225")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("052217219202215212214202215210202151221216219219206215221205216224215213216202205206219")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042205185195192185185130183195130191198130205200195198198185194200")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("043198201190133191201202184195192133203198201201188197203195192203188")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("046192204202139202204191198201198209214195201204212139209204207207194203209")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("034168180178115186185180183183170179185115188170167")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("057213225223160212219230230225228228215224230160211224214228225219214160212230228215223225230215")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("039177189187124195194189192192179188194124177186183179188194")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042183195193130182189200200195198198185194200130183192189185194200")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042183195193130182189200200195198198185194200130182201194184192185")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("045189201199136207206201204204191200206136189198195191200206136202204201")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("048195207205142194201212212207210210197206212142195204201197206212142208210207")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("040180192190127181182189193185186180192181182195127183189198181")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042183195193130186198195199200203189198185130181194184198195189184")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("052204216214151207222221216219219206215221151221216219219206215221151204213210206215221")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("045189201199136193187188201204190191199197201136206201204204200187190201")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("042189194200185192192189187185193199130200195198198184198195189184")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("039189192181124194192175188193178192189183178124186183194179")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("046197210139209190196208204195209139209209204207207194203209139201198209194")); } catch (Exception e) { }
        try { builder.addDisallowedApplication(helper.protect("043186198196133203188188198197202198189203133209203198201201188197203")); } catch (Exception e) { }

        // Reached after every entry, whatever happened to it; no exception from the builder or the
        // decoding escapes this method.
        return true;
    }

    /**
     * Restricts the VPN to the listed packages. Once at least one addAllowedApplication call
     * succeeds, only those apps are routed through the tunnel and all others bypass it. If every
     * call fails, for example because none of the packages is installed, no allow list is set and
     * the builder falls back to routing every app. It uses the same per-entry try pattern as
     * excludeApps and returns nothing, so the caller cannot tell which entries took effect.
     */
    public static void allowApps(VpnService.Builder builder) {
        int sdk = Build.VERSION.SDK_INT;
        // If disallowed applications were already added to this builder, each of these calls
        // throws UnsupportedOperationException and is swallowed, and the builder's exclude rules
        // stay in force.
        try { builder.addAllowedApplication(helper.protect("036171183181118174169171173170183183179118183186171169")); } catch (Exception e) { }
        try { builder.addAllowedApplication(helper.protect("037174186184121177172174176173186186182121184183180191176")); } catch (Exception e) { }
        try { builder.addAllowedApplication(helper.protect("042183195193130189193195130181194184198195189184130189193195189193")); } catch (Exception e) { }
        try { builder.addAllowedApplication(helper.protect("048195207205142201205207142193206196210207201196142201205207201205194197212193")); } catch (Exception e) { }
        try { builder.addAllowedApplication(helper.protect("045189201199136195199201136187200190204201195190136195199201195199194190")); } catch (Exception e) { }
        try { builder.addAllowedApplication(helper.protect("048195207205142201205207142193206196210207201196142201205207201205204201212197")); } catch (Exception e) { }
        try { builder.addAllowedApplication(helper.protect("040180192190127186190192127178191181195192186181127186190192199")); } catch (Exception e) { }
        try { builder.addAllowedApplication(helper.protect("028156168166103176161154173172154169169")); } catch (Exception e) { }
        try { builder.addAllowedApplication(helper.protect("034168180178115188173166185184166181181115188121167")); } catch (Exception e) { }
        try { builder.addAllowedApplication(helper.protect("043186198196133206191184203202184199199133206184195195199184199188201")); } catch (Exception e) { }
        try { builder.addAllowedApplication(helper.protect("045199201188195136199193191191197136174207200200211156204201209205191204")); } catch (Exception e) { }
    }

    /**
     * Returns true when no signature of the running package matches the stored hash, and false
     * when one does, so true means the check failed. On failure it also arranges, through
     * DelayedExitTask, for the app to exit four seconds later. It needs helper.appContext set
     * beforehand; if that is null, the resulting exception is caught and treated as a mismatch.
     */
    public static boolean verifySignature() {
        // The expected digest text, decoded by helper.protect and trimmed so that whitespace
        // around it cannot make the comparison fail.
        String precomputedHash = helper.protect("052187181185220152175189178175225162215182206226161183226193180206194156212183225170166").trim();
        // Starts false, so any path that finds no match ends in the failure branch. That includes
        // an empty signature array, where the loop body never runs.
        boolean matched = false;
        try {
            // GET_SIGNATURES fills PackageInfo.signatures with the certificates the installed
            // package was signed with. If the lookup throws, or the array is null and the loop
            // below throws, control goes to the catch and the check counts as failed.
            PackageInfo packageInfo = helper.appContext.getPackageManager().getPackageInfo(helper.appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Every signature is checked, and a later non-matching one never resets matched, so
            // one match among several certificates is enough. For example, with two certificates
            // where only the second matches, matched stays false after the first and becomes true
            // after the second.
            for (Signature signature : packageInfo.signatures) {
                // Creates a new digest object for each signature, so no bytes carry over from the
                // previous hash. The algorithm name comes from helper.protect; an unsupported name
                // throws NoSuchAlgorithmException, which the catch below turns into a failed
                // check.
                MessageDigest digest = MessageDigest.getInstance(helper.protect("015113102095"));
                // Feeds the raw bytes of the signing certificate, as returned by
                // Signature.toByteArray, into the hash.
                digest.update(signature.toByteArray());
                // Base64.DEFAULT ends the encoded text with a line break; trim removes it so the
                // text can equal the trimmed stored value.
                String actualHash = Base64.encodeToString(digest.digest(), Base64.DEFAULT).trim();
                // The comparison ignores letter case, so the two strings must match character for
                // character apart from case.
                if (precomputedHash.equalsIgnoreCase(actualHash)) {
                    matched = true;
                }
            }
        } catch (Exception ignore) {
            // Reached on any failure in the lookup, the algorithm request or the loop. It forces
            // the result to false even if an earlier signature had already matched.
            matched = false;
        }

        // Failure branch. It posts the messages, schedules the exit, and reports true to the
        // caller.
        if (!matched) {
            // Whether these messages appear is decided inside helper.postToastIfDebug; the exit
            // below is scheduled either way.
            helper.postToastIfDebug(helper.protect("069203250250246243237235254243249248170205249252252255250254239238184170218246239235253239170252239243248253254235246246"));
            helper.postToastIfDebug(helper.protect("072209256256252249243241260249255254176211255258258261256260245244190176224252245241259245176258245249254259260241252252176176"));
            helper.postToastIfDebug(helper.protect("072209256256252249243241260249255254176211255258258261256260245244190176224252245241259245176258245249254259260241252252176176"));
            // postDelayed returns at once and DelayedExitTask runs on mainHandler after 1 * 4000 =
            // 4000 milliseconds. The caller keeps running meanwhile and receives the true result
            // before any exit happens.
            helper.mainHandler.postDelayed(new DelayedExitTask(), (long) 1 * 4000);
            // Here true signals the failed check; a caller must not read it as success.
            return true;
        } else {
            // A match returns false and schedules nothing, so the app keeps running.
            return false;
        }
    }
}
