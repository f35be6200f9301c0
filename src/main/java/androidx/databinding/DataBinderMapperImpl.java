package androidx.databinding;

/**
 * The mapper DataBindingUtil instantiates; it delegates to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.renrovio.evterel.DataBinderMapperImpl());
  }
}
