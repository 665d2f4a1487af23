/*
 * Groups string keys and names into nested constant interfaces, plus three int constants and a
 * source-only annotation. Many interfaces extend smaller ones such as CallbackConstants and
 * DefaultActionConstants. An interface therefore exposes its own strings and every inherited one,
 * so a caller can import a single interface per feature and still reach all the keys that feature
 * shares.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface FeatureKeys {
    /**
     * Through RouteRepositoryConstants this also exposes routeRepositoryName.
     */
    interface MainConstants extends RouteRepositoryConstants {
        String mainName = "Main";
        String cloudFragmentMethod = "getCloudFragment";
        String mainActivityName = "MainActivity";
        String tutorialJumpName = "tutorialJump";
        String tutorialBaseSignName = "tutorial_base_sign";
        String reviewJumpName = "reviewJump";
        String shortcutDispatcherMethod = "getShortcutDispatcherActivity";
    }

    interface DefaultActionConstants {
        String defaultActionName = "DefaultAction";
    }

    /**
     * Through its parents this also carries imageParcelableName, needCallbackKey and
     * defaultActionName.
     */
    interface CutoutConstants extends CallbackConstants, DefaultActionConstants {
        String oneKeyCutoutName = "OneKeyCutout";
        String needHdKey = "NeedHd";
        String fromNameKey = "FromName";
    }

    interface EraserConstants extends CallbackConstants, DefaultActionConstants, RouteRepositoryConstants {
        String eraserName = "Eraser";
    }

    interface VideoConstants extends CallbackConstants, DefaultActionConstants {
        String videoName = "Video";
    }

    /**
     * SaveConstants declares only saveName and gets the rest from six parent interfaces, so
     * renaming a key in any parent changes what it exposes.
     */
    interface SaveConstants extends UriConstants, FormatConstants, ExportActionConstants, ArrayListConstants, ComponentConstants, AigcConstants {
        String saveName = "Save";
    }

    /**
     * Pulls in userVipName, managerClassName and installGroupIdKey from its two parents.
     */
    interface UserConstants extends UserVipConstants, DynamicFeatureConstants {
        String userName = "User";
    }

    interface BodyConstants extends CallbackConstants, DefaultActionConstants, RouteRepositoryConstants {
        String bodyName = "Body";
    }

    /**
     * The only interface that also inherits restoreActionName.
     */
    interface FixConstants extends CallbackConstants, DefaultActionConstants, RestoreActionConstants, RouteRepositoryConstants {
        String fixName = "Fix";
    }

    interface AiPaintingConstants extends DefaultActionConstants, UriConstants {
        String aiPaintingName = "AIPainting";
    }

    /**
     * With SOURCE retention the annotation is dropped at compile time, so reflection can never
     * find it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyMarker {
    }

    interface RouteRepositoryConstants {
        String routeRepositoryName = "GetRouteRepository";
    }

    interface PuzzleConstants extends CallbackConstants, DefaultActionConstants {
        String puzzleName = "Puzzle";
    }

    interface AigcConstants {
        String aigcParameterName = "AIGCParameter";
    }

    interface ComponentConstants {
        String fromComponentParameterName = "FromComponentParameter";
    }

    interface FormatConstants {
        String formatParameterName = "FormatParameter";
    }

    interface RestoreActionConstants {
        String restoreActionName = "RESTORE_ACTION";
    }

    interface ArrayListConstants {
        String parcelableArrayListName = "ParcelableArrayListParameter";
    }

    interface CallbackConstants {
        String imageParcelableName = "ImageParcelableParameter";
        String needCallbackKey = "NeedCallback";
    }

    interface UriConstants {
        String uriParcelableName = "UriParcelableParameter";
        /**
         * The value's mixed casing is part of the literal, so it only matches a key with exactly
         * this spelling.
         */
        String originUriKey = "ORIGiN_URI";
    }

    interface DefinitionConstants extends CallbackConstants, DefaultActionConstants {
        String definitionName = "Definition";
    }

    interface ExportActionConstants {
        String exportVideosName = "ExportVideos";
        String exportImagesName = "ExportImages";
        String saveActionName = "SaveAction";
    }

    interface UserVipConstants {
        String userVipName = "UserVip";
    }

    interface DynamicFeatureConstants {
        String managerClassName = "DynamicFeatureManager";
        String installGroupIdKey = "requestInstallGroupId";
    }

    int MODE_ONE = 1;

    int LIMIT_99 = 99;

    int MODE_NONE = 0;
}
