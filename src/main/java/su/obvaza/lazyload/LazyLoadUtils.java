/*
 * Copies each @OneToMany collection from a donor entity onto a recipient entity using reflection.
 * deepCopyCollection gets the relation field names of the recipient's class from DomainUtils. For
 * each name it builds a getter name, asks the PreloadService for the donor's collection through
 * that getter, and points every element back at the recipient, optionally clearing its id. It then
 * stores the collection on the recipient through a setter picked by the collection's type.
 * preloadService must be set before copying; otherwise every collection fails, and each failure is
 * logged and skipped.
 */
package su.obvaza.lazyload;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.OneToMany;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ssa.cashadmin.dao.DomainUtils;

import su.obvaza.rll.core.PreloadService;

public class LazyLoadUtils implements LoadUtils {

	private static final Logger log = LoggerFactory.getLogger(LazyLoadUtils.class);
	private PreloadService preloadService;
	
	@Override
	public void deepCopyCollection(Object donor, Object recipient, boolean newSubElements) {
		// Names come from the recipient's class, but the same names are used to read from the
		// donor.
		List<String> collections = DomainUtils.getAnnotationField(recipient.getClass(), OneToMany.class, false);
		// A collection that fails is logged and skipped; the remaining ones are still copied.
		for(String collection : collections){
			log.trace("work with collection: {}", collection);
			try {
				setCollection(donor, recipient, collection, newSubElements);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}
	
	private void setCollection(Object donor, 
							   Object recipient, 
							   String collectionName,
							   boolean newSubElements) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException{
		String getterName = getGetterName(collectionName);
		log.trace("getter name={}", getterName);
		// The preloaded result must be a Collection; the cast failure of any other type is caught
		// and logged by deepCopyCollection.
		Collection preloadedCollection = (Collection) preloadService.preloadCollection(donor, getterName);
		// Parents are repointed before the collection is attached, so the recipient receives
		// elements that already refer to it.
		changeParent(preloadedCollection, recipient, newSubElements);
		setPreloadedResult(recipient, getterName, preloadedCollection);
	}
	
	private String getGetterName(String collectionName){
		return new StringBuilder("get").append(getMethodName(collectionName)).toString();
	}
	
	private String getSetterName(String collectionName){
		return new StringBuilder("set").append(getMethodName(collectionName)).toString();
	}
	
	private String getMethodName(String fieldName){
		// For example, "orderLines" becomes "OrderLines"; an empty name throws from charAt(0).
		return new StringBuilder(String.valueOf(fieldName.charAt(0)).toUpperCase())
				   .append(fieldName.substring(1)).toString();
	}
	
	/**
	 * Points every element of the collection at the recipient as its parent and,
	 * if requested, clears the element ids so they are stored as new rows.
	 */
	private void changeParent(Collection preloadedCollection, 
							  Object recipient, 
							  boolean newSubElements) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException{
		log.trace("set parent of collection elements");
		if(preloadedCollection == null || preloadedCollection.isEmpty()){
			return;
		}
		// The parent field and id column are decided from the first element only, so all elements
		// are treated as having the same shape.
		Object firstElement = preloadedCollection.iterator().next();
		String parentField = getParentFieldName(recipient, firstElement);
		String idField = DomainUtils.getIdColum(firstElement.getClass());
		if(parentField == null){
			return;
		}else{
			for(Object element : preloadedCollection){
				String setterName = getSetterName(parentField);
				// The lookup uses the recipient's exact class, so a setter declared with a
				// supertype parameter is not found. It then throws and stops the remaining
				// elements.
				Method setter = element.getClass().getMethod(setterName, recipient.getClass());
				setter.invoke(element, recipient);
				if(newSubElements)DomainUtils.setFieldValue(idField, element, null);
			}
		}

		
	}
	
	/**
	 * Returns the name of the first declared field of the element whose type is the recipient's class.
	 */
	private String getParentFieldName(Object recipient, Object element){
		Field[] fields = element.getClass().getDeclaredFields();
		for(Field field : fields){
			// Only an exact type match counts; a field typed as a superclass or interface of the
			// recipient gives null, and no parent is changed.
			if(field.getType().equals(recipient.getClass())){
				log.trace("parent field name={}", field.getName());
				return field.getName();
			}
		}
		return null;
	}
	
	private void setPreloadedResult(Object target, String getterName, Object preloadedContent){
		if(target == null || getterName == null || preloadedContent == null){
			return;
		}
		// For example, "getItems" becomes "setItems"; the prefix check skips names that contained
		// no "get".
		String setterName = getterName.replaceFirst("get", "set");
		if(setterName.startsWith("set")){
			try{
				// Content that is neither a Collection nor a Map is ignored without a log entry.
				if(preloadedContent instanceof Collection){
					setPreloadedCollection(target, setterName, (Collection)preloadedContent);
				}else if(preloadedContent instanceof Map){
					setPreloadedMap(target, setterName, (Map)preloadedContent);
				}
			}catch(Exception ex){
				log.error(ex.getMessage(), ex);
			}
		}		
	}
	
	private void setPreloadedMap(Object target, String setterName, Map preloadedMap) throws SecurityException, NoSuchMethodException, 
			 																		 IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		Method setter = target.getClass().getMethod(setterName, Map.class);
		setter.invoke(target, preloadedMap);
	}
	
	
	
	private void setPreloadedCollection(Object target, String setterName, Collection preloadedCollection) throws SecurityException, NoSuchMethodException, 
			 																		 				IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		// The setter must declare exactly List or Set as its parameter. A missing setter throws
		// NoSuchMethodException, which setPreloadedResult logs; a collection that is neither type
		// is not set.
		if(preloadedCollection instanceof List){
			Method setter = target.getClass().getMethod(setterName, List.class);
			setter.invoke(target, preloadedCollection);
		}else if(preloadedCollection instanceof Set){
			Method setter = target.getClass().getMethod(setterName, Set.class);
			setter.invoke(target, preloadedCollection);
		}
	}
	
	
	/**
	 * @return the preloadService
	 */
	public PreloadService getPreloadService() {
		return preloadService;
	}

	/**
	 * @param preloadService the preloadService to set
	 */
	public void setPreloadService(PreloadService preloadService) {
		this.preloadService = preloadService;
	}

	
}
