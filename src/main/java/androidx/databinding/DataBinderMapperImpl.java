package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: it hands on to the app's mapper, which hands on
 * to the libraries' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.branerix.ln.servicerequests.DataBinderMapperImpl());
    }
}
