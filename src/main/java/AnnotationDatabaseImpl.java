/*
 * Supplies a precomputed index of injection points as plain string tables, which the Guice
 * AnnotationDatabase base class exposes through the fill methods it declares. Each fill method
 * receives a collection owned by the caller and adds entries to it, returning nothing. The field
 * table records, under the RoboGuice InjectView annotation name, which field names in which fully
 * qualified classes carry that annotation. A second set lists those same classes as holding
 * injection points, and a third names the view and manager types that can be bound. Method and
 * constructor injection add nothing.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Holds no state of its own, so every call writes the same fixed entries into whatever collections
 * are passed, and repeated calls are harmless for sets. Every class and field name is matched as
 * an exact string, so renaming or moving a class or field without editing these tables breaks the
 * match.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase{
    /**
     * Fills the caller's nested map from annotation class name to declaring class name to the set
     * of annotated field names. For example, afterwards the InjectView entry maps the
     * LoginFragment key to {et_email, btn_register, et_password, btn_save}.
     */
    @Override
    public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
        // The key must be the annotation's fully qualified name, because the inner map is filed
        // under this exact string.
        String annotationClassName = "roboguice.inject.InjectView";
        // Reuses any inner map the caller already holds for this annotation, so entries placed
        // there by an earlier fill are kept rather than discarded.
        Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        // Only when the annotation has no entry yet is a fresh inner map created and registered,
        // so the puts below always have a map to write into.
        if (mapClassWithInjectionNameToFieldSet == null) {
            mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
        }

        // Each class gets its own new HashSet, so a field name that appears in several classes,
        // such as mSwipeRefreshLayout or btn_save, is stored separately for each and editing one
        // set never affects another.
        Set<String> messageFragmentFields = new HashSet<String>();
        messageFragmentFields.add("btnTrash");
        messageFragmentFields.add("btnInbox");
        messageFragmentFields.add("lv_my_comments");
        messageFragmentFields.add("btnOutBox");
        messageFragmentFields.add("mSwipeRefreshLayout");
        // HashMap.put replaces any set already stored under this class name instead of merging
        // into it. So if the caller's map held {a} for this class, it now holds only these five
        // names.
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.myapp.MessageFragment", messageFragmentFields);
        Set<String> welcomeTextFragmentFields = new HashSet<String>();
        welcomeTextFragmentFields.add("welcomeWebView");
        welcomeTextFragmentFields.add("iv_banner_welcome");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.conference.WelcomeTextFragment", welcomeTextFragmentFields);
        Set<String> ePostersFragmentFields = new HashSet<String>();
        ePostersFragmentFields.add("etSearch");
        ePostersFragmentFields.add("lvEposter");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.explore.EPostersFragment", ePostersFragmentFields);
        // Names here are the declared Java field names in the target class, not view ids, so they
        // must be spelled exactly as the fields are.
        Set<String> webcastDetailFragmentFields = new HashSet<String>();
        webcastDetailFragmentFields.add("wv_webcast");
        webcastDetailFragmentFields.add("tv_no_internet");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.explore.WebcastDetailFragment", webcastDetailFragmentFields);
        Set<String> addCommentFragmentFields = new HashSet<String>();
        addCommentFragmentFields.add("rg_type_comment");
        addCommentFragmentFields.add("tv_add_comment_session_title");
        addCommentFragmentFields.add("radio_no_anonym");
        addCommentFragmentFields.add("btnCancel");
        addCommentFragmentFields.add("radio_anonym");
        addCommentFragmentFields.add("btn_save_comment");
        addCommentFragmentFields.add("et_comment_content");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.myapp.AddCommentFragment", addCommentFragmentFields);
        Set<String> venueDetailFragmentFields = new HashSet<String>();
        venueDetailFragmentFields.add("venueWebView");
        venueDetailFragmentFields.add("tvTitle");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.conference.VenueDetailFragment", venueDetailFragmentFields);
        // Several classes list the same pair of a list field and mSwipeRefreshLayout. They are
        // still recorded independently under their own class keys.
        Set<String> communityStreamFragmentFields = new HashSet<String>();
        communityStreamFragmentFields.add("lvStream");
        communityStreamFragmentFields.add("mSwipeRefreshLayout");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.conference.CommunityStreamFragment", communityStreamFragmentFields);
        Set<String> loginFragmentFields = new HashSet<String>();
        loginFragmentFields.add("et_email");
        loginFragmentFields.add("btn_register");
        loginFragmentFields.add("et_password");
        loginFragmentFields.add("btn_save");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.myapp.LoginFragment", loginFragmentFields);
        // The key here is an activity class rather than a fragment. The table accepts any class
        // that declares annotated fields, whatever kind of component it is.
        Set<String> splashActivityFields = new HashSet<String>();
        splashActivityFields.add("progressBar");
        splashActivityFields.add("tvStatus");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.activity.SplashActivity", splashActivityFields);
        Set<String> addMessageFragmentFields = new HashSet<String>();
        addMessageFragmentFields.add("et_title");
        // btnCancel and btn_save recur in other classes. Adding a name to a HashSet twice is a
        // no-op, so repeats within one class would also be harmless.
        addMessageFragmentFields.add("btnCancel");
        addMessageFragmentFields.add("tv_to");
        addMessageFragmentFields.add("tv_from");
        addMessageFragmentFields.add("et_content");
        addMessageFragmentFields.add("btn_save");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.myapp.AddMessageFragment", addMessageFragmentFields);
        Set<String> abstractDetailFragmentFields = new HashSet<String>();
        abstractDetailFragmentFields.add("tv_no_internet");
        abstractDetailFragmentFields.add("iv_abstract");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.explore.AbstractDetailFragment", abstractDetailFragmentFields);
        Set<String> whatOnNowFragmentFields = new HashSet<String>();
        whatOnNowFragmentFields.add("lvSession");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.program.WhatOnNowFragment", whatOnNowFragmentFields);
        Set<String> searchFragmentFields = new HashSet<String>();
        searchFragmentFields.add("listView");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.program.SearchFragment", searchFragmentFields);
        // Some classes declare only one annotated field, but they still need their own set and
        // put, otherwise the class would have no entry in the table.
        Set<String> exhibitorDetailFragmentFields = new HashSet<String>();
        exhibitorDetailFragmentFields.add("listView");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.explore.ExhibitorDetailFragment", exhibitorDetailFragmentFields);
        Set<String> programmeByRoomFragmentFields = new HashSet<String>();
        programmeByRoomFragmentFields.add("listView");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByRoomFragment", programmeByRoomFragmentFields);
        Set<String> programmeByDateFragmentFields = new HashSet<String>();
        programmeByDateFragmentFields.add("lvSession");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByDateFragment", programmeByDateFragmentFields);
        Set<String> myAppFragmentFields = new HashSet<String>();
        myAppFragmentFields.add("tv_myAccount");
        myAppFragmentFields.add("ib_message");
        myAppFragmentFields.add("ib_my_account");
        myAppFragmentFields.add("tv_comment");
        myAppFragmentFields.add("ib_personal_programme");
        myAppFragmentFields.add("tv_messages");
        myAppFragmentFields.add("tv_personal");
        myAppFragmentFields.add("ib_comment");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.myapp.MyAppFragment", myAppFragmentFields);
        Set<String> commentFragmentFields = new HashSet<String>();
        commentFragmentFields.add("lv_my_comments");
        commentFragmentFields.add("mSwipeRefreshLayout");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.myapp.CommentFragment", commentFragmentFields);
        Set<String> presentersFragmentFields = new HashSet<String>();
        presentersFragmentFields.add("etSearch");
        presentersFragmentFields.add("lvEposter");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.explore.PresentersFragment", presentersFragmentFields);
        // The largest set. Insertion order carries no meaning because HashSet does not keep order,
        // so new field names can be added anywhere in the block.
        Set<String> myAccountFragmentFields = new HashSet<String>();
        myAccountFragmentFields.add("rg_email_notification");
        myAccountFragmentFields.add("rg_gender");
        myAccountFragmentFields.add("rg_accept_message");
        myAccountFragmentFields.add("iv_avatar");
        myAccountFragmentFields.add("radio_female");
        myAccountFragmentFields.add("et_country");
        myAccountFragmentFields.add("radio_email_notification_no");
        myAccountFragmentFields.add("et_city");
        myAccountFragmentFields.add("llInfo");
        myAccountFragmentFields.add("et_surname");
        myAccountFragmentFields.add("radio_yes");
        myAccountFragmentFields.add("et_firstname");
        myAccountFragmentFields.add("et_zipcode");
        myAccountFragmentFields.add("btn_gallery");
        myAccountFragmentFields.add("radio_no");
        myAccountFragmentFields.add("et_email");
        myAccountFragmentFields.add("et_street");
        myAccountFragmentFields.add("radio_email_notification_yes");
        myAccountFragmentFields.add("radio_male");
        myAccountFragmentFields.add("spn_title");
        myAccountFragmentFields.add("btn_save");
        myAccountFragmentFields.add("btn_camera");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.myapp.MyAccountFragment", myAccountFragmentFields);
        Set<String> abstractsFragmentFields = new HashSet<String>();
        abstractsFragmentFields.add("etSearch");
        abstractsFragmentFields.add("lvAbstract");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.explore.AbstractsFragment", abstractsFragmentFields);
        // WebViewFragment and WebcastDetailFragment both list wv_webcast, each under its own class
        // key.
        Set<String> webViewFragmentFields = new HashSet<String>();
        webViewFragmentFields.add("wv_webcast");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.explore.WebViewFragment", webViewFragmentFields);
        Set<String> presenterDetailFragmentFields = new HashSet<String>();
        presenterDetailFragmentFields.add("tvAddress");
        presenterDetailFragmentFields.add("tvName");
        presenterDetailFragmentFields.add("ibMail");
        presenterDetailFragmentFields.add("lvContent");
        presenterDetailFragmentFields.add("tv_title");
        presenterDetailFragmentFields.add("ivAvatar");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.explore.PresenterDetailFragment", presenterDetailFragmentFields);
        Set<String> programmeByGroupFragmentFields = new HashSet<String>();
        programmeByGroupFragmentFields.add("listView");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByGroupFragment", programmeByGroupFragmentFields);
        Set<String> presentationDetailFragmentFields = new HashSet<String>();
        presentationDetailFragmentFields.add("lvContent");
        presentationDetailFragmentFields.add("mSwipeRefreshLayout");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment", presentationDetailFragmentFields);
        Set<String> registerFragmentFields = new HashSet<String>();
        registerFragmentFields.add("et_password_confirm");
        registerFragmentFields.add("et_email");
        registerFragmentFields.add("et_surname");
        registerFragmentFields.add("llInfo");
        registerFragmentFields.add("et_password");
        registerFragmentFields.add("et_firstname");
        registerFragmentFields.add("btn_save");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.myapp.RegisterFragment", registerFragmentFields);
        Set<String> presentationsFragmentFields = new HashSet<String>();
        presentationsFragmentFields.add("etSearch");
        presentationsFragmentFields.add("lvPresentation");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.explore.PresentationsFragment", presentationsFragmentFields);
        Set<String> programmeFilterFragmentFields = new HashSet<String>();
        programmeFilterFragmentFields.add("tv_hint_rotate");
        programmeFilterFragmentFields.add("listView");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeFilterFragment", programmeFilterFragmentFields);
        Set<String> interactiveFloorplanFragmentFields = new HashSet<String>();
        interactiveFloorplanFragmentFields.add("ivBanner");
        interactiveFloorplanFragmentFields.add("tvTitle");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.conference.InteractiveFloorplanFragment", interactiveFloorplanFragmentFields);
        Set<String> exhibitorsFragmentFields = new HashSet<String>();
        exhibitorsFragmentFields.add("etSearch");
        exhibitorsFragmentFields.add("lvExhibitor");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.explore.ExhibitorsFragment", exhibitorsFragmentFields);
        Set<String> newsfeedFragmentFields = new HashSet<String>();
        newsfeedFragmentFields.add("mSwipeRefreshLayout");
        newsfeedFragmentFields.add("lv_newsfeed");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.conference.NewsfeedFragment", newsfeedFragmentFields);
        Set<String> ePosterDetailFragmentFields = new HashSet<String>();
        ePosterDetailFragmentFields.add("wv_eposter");
        ePosterDetailFragmentFields.add("tv_no_internet");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.explore.EPosterDetailFragment", ePosterDetailFragmentFields);
        // A base class gets its own entry because its declared fields belong to it and not to the
        // InteractiveFloorplanFragment entry.
        Set<String> baseInteractiveFloorplanFragmentFields = new HashSet<String>();
        baseInteractiveFloorplanFragmentFields.add("image");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.conference.BaseInteractiveFloorplanFragment", baseInteractiveFloorplanFragmentFields);
        Set<String> venuesFragmentFields = new HashSet<String>();
        venuesFragmentFields.add("venueWebView");
        venuesFragmentFields.add("iv_banner_venue");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.conference.VenuesFragment", venuesFragmentFields);
        Set<String> leftMenuFragmentFields = new HashSet<String>();
        leftMenuFragmentFields.add("lvContent");
        leftMenuFragmentFields.add("iv_banner_menu");
        // A class sitting directly in the fragment package is keyed by its full name in the same
        // way as those in sub-packages.
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.LeftMenuFragment", leftMenuFragmentFields);
        Set<String> personalProgramFragmentFields = new HashSet<String>();
        personalProgramFragmentFields.add("lvSession");
        personalProgramFragmentFields.add("mSwipeRefreshLayout");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.myapp.PersonalProgramFragment", personalProgramFragmentFields);
        Set<String> programmeByTypeFragmentFields = new HashSet<String>();
        programmeByTypeFragmentFields.add("listView");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByTypeFragment", programmeByTypeFragmentFields);
        Set<String> floorsFragmentFields = new HashSet<String>();
        floorsFragmentFields.add("etSearch");
        floorsFragmentFields.add("ivBanner");
        floorsFragmentFields.add("lvFloor");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.conference.FloorsFragment", floorsFragmentFields);
        Set<String> contentSessionDetailFragmentFields = new HashSet<String>();
        contentSessionDetailFragmentFields.add("lvContent");
        contentSessionDetailFragmentFields.add("mSwipeRefreshLayout");
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.program.ContentSessionDetailFragment", contentSessionDetailFragmentFields);
        // When a class is added here it also has to be added to the injection-point set below,
        // since the two tables are kept in step class for class.
        Set<String> messageBoxFragmentFields = new HashSet<String>();
        messageBoxFragmentFields.add("et_message");
        messageBoxFragmentFields.add("btn_reply");
        messageBoxFragmentFields.add("btn_compose");
        messageBoxFragmentFields.add("btn_delete");
        messageBoxFragmentFields.add("btn_mark_unread");
        messageBoxFragmentFields.add("btn_undelete");
        messageBoxFragmentFields.add("tv_title");
        messageBoxFragmentFields.add("tv_to");
        messageBoxFragmentFields.add("tv_from");
        // Last put of the field table. Afterwards the inner map holds one entry for each class
        // written above, plus any keys the caller had that were not overwritten.
        mapClassWithInjectionNameToFieldSet.put("de.evvenix.apps.mevents.euretina2014.fragment.myapp.MessageBoxFragment", messageBoxFragmentFields);
    }

    /**
     * Records no annotated methods, leaving the caller's map exactly as it was passed in.
     */
    @Override
    public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
    }

    /**
     * Records no annotated constructors either, so the caller's map again stays unchanged.
     */
    @Override
    public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
    }

    /**
     * Adds each class that declares injection points. Every name listed here is also a key in the
     * field table above, and no other class appears.
     */
    @Override
    public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
        // HashSet ignores duplicates, so calling this again or overlapping with names the caller
        // already holds adds nothing twice.
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.myapp.MessageFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.myapp.AddCommentFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.explore.WebcastDetailFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.explore.EPostersFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.conference.WelcomeTextFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.conference.VenueDetailFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.conference.CommunityStreamFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.myapp.AddMessageFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.myapp.LoginFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.activity.SplashActivity");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.explore.AbstractDetailFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.program.WhatOnNowFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.program.SearchFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.explore.ExhibitorDetailFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByRoomFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByDateFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.myapp.MyAppFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.myapp.CommentFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.explore.PresentersFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.myapp.MyAccountFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.explore.AbstractsFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.explore.WebViewFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.explore.PresenterDetailFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByGroupFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.myapp.RegisterFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.explore.PresentationsFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeFilterFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.conference.InteractiveFloorplanFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.explore.ExhibitorsFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.conference.NewsfeedFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.explore.EPosterDetailFragment");
        // The base floorplan class is listed alongside its subclass because it declares annotated
        // fields of its own.
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.conference.BaseInteractiveFloorplanFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.conference.VenuesFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.LeftMenuFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.myapp.PersonalProgramFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByTypeFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.conference.FloorsFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.program.ContentSessionDetailFragment");
        classesContainingInjectionPointsSet.add("de.evvenix.apps.mevents.euretina2014.fragment.myapp.MessageBoxFragment");
    }

    /**
     * Adds the types that can be injected. These are the widget and view types of the annotated
     * fields, plus fragment manager types.
     */
    @Override
    public void fillBindableClasses(HashSet<String> injectedClasses) {
        // Names are fully qualified, for example android.widget.ImageButton, so they must match
        // the declared type of the field exactly.
        injectedClasses.add("android.widget.ImageButton");
        injectedClasses.add("android.view.View");
        injectedClasses.add("android.widget.TextView");
        // The support-library SwipeRefreshLayout is listed under its own full name, apart from the
        // framework widgets.
        injectedClasses.add("android.support.v4.widget.SwipeRefreshLayout");
        injectedClasses.add("android.webkit.WebView");
        injectedClasses.add("android.widget.Button");
        injectedClasses.add("android.widget.RadioButton");
        // The two sticky-header list view types come from a third-party package, and both are
        // named in full like the framework types.
        injectedClasses.add("se.emilsjolander.stickylistheaders.StickyListHeadersListView");
        injectedClasses.add("android.widget.RadioGroup");
        injectedClasses.add("android.widget.ListView");
        injectedClasses.add("android.widget.ProgressBar");
        injectedClasses.add("android.widget.ImageView");
        injectedClasses.add("android.widget.EditText");
        injectedClasses.add("android.widget.LinearLayout");
        injectedClasses.add("android.widget.Spinner");
        // The native FragmentManager is added only when FragmentUtil.hasNative is true, and the
        // support FragmentManager only when FragmentUtil.hasSupport is true. Each check is
        // separate, so either one, both or neither may be added.
        injectedClasses.add("se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView");if (FragmentUtil.hasNative)
            injectedClasses.add("android.app.FragmentManager");if (FragmentUtil.hasSupport) {
            // A type is registered only when its flag says it is available, so a manager type that
            // cannot be used is never listed.
            injectedClasses.add("android.support.v4.app.FragmentManager");
        }
    }
}
