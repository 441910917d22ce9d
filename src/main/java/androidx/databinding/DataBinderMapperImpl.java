package androidx.databinding;

/**
 * What the data binding compiler would generate for the app (written by hand): DataBindingUtil
 * instantiates this class; it merges the app's mapper, which adds databinding-adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.databinding.DtxDataBinderMapper());
    }
}
