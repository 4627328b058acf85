package dressing;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

// answers FrameworkUtil.getBundle(..) for the program's classes with the framework started by Application
public class ApplicationBundleHelper implements FrameworkUtilHelper {
	static Bundle bundle;

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		return Optional.ofNullable(bundle);
	}
}
