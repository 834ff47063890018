// Stand-in for the EasyPermissions library (pub.devrel.easypermissions), served only as an AAR
// that needs androidx: marks a method to run again once the permissions of the request code
// are granted.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {

	int value();
}
