package su.obvaza.rll.core;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

/**
 * Reads an entity's collection through its getter, so that a lazily loaded one is fetched.
 */
public class PreloadService {

	/**
	 * Calls the entity's public no-argument getter and returns its value. A collection is touched
	 * once (size) so that a lazy one is loaded before it is handed on.
	 */
	public Object preloadCollection(Object entity, String getterName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException{
		Object value = entity.getClass().getMethod(getterName).invoke(entity);
		if(value instanceof Collection){
			((Collection)value).size();
		}
		return value;
	}
}
