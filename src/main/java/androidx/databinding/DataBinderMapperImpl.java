package androidx.databinding;

/**
 * The app's merged binding mapper, which DataBindingUtil creates (what the data-binding processor generates): it
 * joins the app module's mapper and the mappers that one collects. The module mappers are named rather than
 * created, so MergedDataBinderMapper loads each the first time a layout is not found, and a module whose mapper is
 * not in the build is skipped.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.ralbenex.telsatec");
        addMapper("com.ralbenex.aiartist");
        addMapper("com.ralbenex.album");
        addMapper("com.ralbenex.beautycamera");
        addMapper("com.ralbenex.body");
        addMapper("com.ralbenex.commont");
        addMapper("com.ralbenex.exporter");
        addMapper("com.ralbenex.newphotofix");
        addMapper("com.ralbenex.photoeraser");
        addMapper("com.ralbenex.photorecover");
        addMapper("com.ralbenex.puzzle");
        addMapper("com.ralbenex.tutorial");
        addMapper("com.ralbenex.usercenter");
        addMapper("com.telsatec.video");
        addMapper("com.ralbenex.fu");
    }
}
