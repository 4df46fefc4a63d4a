/*
 * Reflection layer shared by the helper classes: it loads classes by name, finds methods and
 * fields, and invokes methods. Most failures become a log line and a null or default value instead
 * of an exception. Method lookups go through findMethodAux, which can skip a method whose required
 * level is above AppPrefs.sdkVersion(). Invocations go through invokeAux, whose return code picks
 * what replaces a null result, and logInvokeFailure decides how a failed call is logged. The only
 * state is the primitive-name map filled by the static block.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public final class ReflectionHelper {

    /**
     * Maps primitive type names such as "int" to their Class objects, because Class.forName cannot
     * resolve those names. The static block fills it once, and only findClass reads it.
     */
    private static final HashMap primitiveClasses = new HashMap();

    /**
     * Builds an instance through the public no-argument constructor. Access and instantiation
     * failures are logged and give null, while exceptions thrown by the constructor itself are not
     * caught here.
     */
    private static Object getNewObject(Class clazz) {
        Object instance = null;

        try {
            return clazz.newInstance();
        } catch (IllegalAccessException e) {
            AppLog.log("Mirror", "getNewObject " + clazz.getName(), e);
        } catch (InstantiationException e) {
            AppLog.log("Mirror", "getNewObject " + clazz.getName(), e);
        }

        return instance;
    }

    /**
     * object must be non-null, since the search starts from its runtime class.
     */
    private static Field getFieldOf(Object object, String name, boolean isDeclared) {
        return getFieldAux(object.getClass(), name, isDeclared);
    }

    /**
     * isDeclared chooses between getDeclaredField, which sees this class's own fields of any
     * access, and getField, which sees public fields including inherited ones. The found field is
     * made accessible, and a missing field is logged and gives null.
     */
    private static Field getFieldAux(Class clazz, String name, boolean isDeclared) {
        Field result = null;

        Field field;
        try {
            if (isDeclared) {
                field = clazz.getDeclaredField(name);
            } else {
                field = clazz.getField(name);
            }

            result = field;
            if (field != null) {
                result = field;
                field.setAccessible(true);
            }
        } catch (Exception e) {
            AppLog.log("Mirror", "getField: class: " + clazz.getName() + ": no field: " + name);
            field = result;
        }

        return field;
    }

    /**
     * Checks the primitive-name map first, so "int" returns Integer.TYPE. Any other name goes to
     * Class.forName, and an unknown one returns null without logging, unlike loadClass.
     */
    public static Class findClass(String className) {
        Class clazz = (Class)primitiveClasses.get(className);
        if (clazz == null) {
            try {
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                clazz = null;
            }
        }
        return clazz;
    }

    public static Object getFieldValue(Object obj, String fieldName) {
        return getFieldValueAux(obj, fieldName, false);
    }

    // The given default is not used; a missing or unreadable field yields 10000.
    public static int getIntField(Object obj, String fieldName, int defaultValue) {
        return getIntFieldAux(obj, fieldName, 10000, false);
    }

    /**
     * Looks the field up with getField, so only public fields, inherited ones included, are found.
     * For a primitive field, Field.get returns the boxed value. Null comes back when the field is
     * missing or the read fails.
     */
    private static Object getFieldValueAux(Object obj, String fieldName, boolean isDeclared) {
        Object fieldValue = null;
        Field field = getFieldOf(obj, fieldName, false);
        if (field != null) {
            try {
                fieldValue = field.get(obj);
            } catch (Exception e) {
                AppLog.log("Mirror", "getFieldValue: " + e.toString());
            }
        }

        return fieldValue;
    }

    /**
     * Field.getInt widens byte, short and char but rejects long, float, double and boolean. For
     * example, a long field yields the default after a log line, not its value.
     */
    private static int getIntFieldAux(Object obj, String fieldName, int defaultValue, boolean isDeclared) {
        int fieldValue = defaultValue;
        Field field = getFieldOf(obj, fieldName, false);
        if (field != null) {
            try {
                fieldValue = field.getInt(obj);
            } catch (Exception e) {
                AppLog.log("Mirror", "getFieldValueIntAux: " + e.toString());
            }
        }

        return fieldValue;
    }

    /**
     * Scans only the interfaces clazz itself lists, not those of its superclasses. It returns the
     * first whose fully qualified name equals name, or null, and logs every comparison.
     */
    public static Class findInterface(Class clazz, String name) {
        Class foundClass = null;
        Class[] interfaces = clazz.getInterfaces();
        int length = interfaces.length;

        for(int i = 0; i < length; ++i) {
            Class interfaceClazz = interfaces[i];
            AppLog.log("Mirror", "compare: " + name + " with " + interfaceClazz.getName().toString());
            if (interfaceClazz.getName().toString().equals(name)) {
                foundClass = interfaceClazz;
                break;
            }
        }

        return foundClass;
    }

    public static Object invokeMethod(Method method, Object target, int returnCode) {
        return invokeAux(method, target, returnCode, null);
    }

    /**
     * Searches declared methods (any access, this class only) with no level check; a miss is
     * logged.
     */
    public static Method findMethod(Class clazz, String methodName, Class[] parameterTypes) {
        Method method = findMethodAux(clazz, true, methodName, parameterTypes, 0);
        reportMissingMethod(method, clazz, methodName);
        return method;
    }

    public static Object invokeMethod(Method method, Object obj, int returnCode, Object param1) {
        return invokeAux(method, obj, returnCode, new Object[]{param1});
    }

    public static Object invokeMethod(Method method, Object target, int returnCode, Object param1, Object param2) {
        return invokeAux(method, target, returnCode, new Object[]{param1, param2});
    }

    /**
     * Return code -1, so a null result is passed back unchanged.
     */
    public static Object invokeMethod(Method method, Object target) {
        return invokeAux(method, target, -1, null);
    }

    public static Object invokeMethod(Method method, Object target, int returnCode, Object param1, Object param2, Object param3) {
        return invokeAux(method, target, -1, new Object[]{param1, param2, param3});
    }

    // returnCode selects the value returned in place of a null result; -1 returns null as is
    private static Object invokeAux(Method method, Object target, int returnCode, Object[] parameters) {
        Object result = null;
        // A null method is only warned about. The result stays null and the return-code mapping
        // below still applies, so a missing getter called with code 1 yields 0.
        if (method == null) {
            AppLog.warn("Mirror", "invokeAux: ignoring null method");
        } else {
            try {
                // The no-argument overloads pass null for parameters; arrays of one, two or three
                // entries are spread into invoke one by one.
                if (AppPrefs.isEmpty(parameters)) {
                    result = method.invoke(target);
                } else if (parameters.length == 1) {
                    result = method.invoke(target, parameters[0]);
                } else if (parameters.length == 2) {
                    result = method.invoke(target, parameters[0], parameters[1]);
                } else {
                    result = method.invoke(target, parameters[0], parameters[1], parameters[2]);
                }
            } catch (Exception e) {
                // Any exception from invoke, including one thrown inside the called method, is
                // logged and leaves result null.
                logInvokeFailure(method, e);
            }
        }

        // Mapping for a null result: 0 gives Boolean false, 1 gives Integer 0 and 7 gives Long 0.
        // Codes 2 and 4 give the empty string, and 3, 5 and 8 keep null. Any other code except -1
        // logs a warning and keeps null. A non-null result is returned as is whatever the code.
        if (result == null && returnCode != -1) {
            if (returnCode == 2) {
                return "";
            }

            if (returnCode == 4) {
                return "";
            }

            if (returnCode == 1) {
                return 0;
            }

            if (returnCode == 7) {
                return 0L;
            }

            if (returnCode == 8) {
                return result;
            }

            if (returnCode == 0) {
                return Boolean.valueOf(false);
            }

            if (returnCode == 3) {
                return result;
            }

            if (returnCode == -1) {
                return "";
            }

            if (returnCode == 5) {
                return result;
            }

            AppLog.warn("Mirror", "invokeAux: unknown return class" + returnCode);
        }

        return result;
    }

    public static Method findMethodForVersion(Class clazz, String methodName, int apiLevel) {
        return findMethodSince(clazz, methodName, null, apiLevel);
    }

    public static Method findMethodAnyVersion(Class clazz, String methodName) {
        return findMethodSince(clazz, methodName, null, 0);
    }

    public static Method findDeclaredMethod(Class clazz, String methodName) {
        return findMethod(clazz, methodName, null);
    }

    public static Method findMethodOrNull(Class clazz, String methodName, Class[] parameterTypes) {
        return findMethodSince(clazz, methodName, parameterTypes, 0);
    }

    /**
     * Public lookup through getMethod, so inherited public methods count. Null parameterTypes
     * means no arguments, and apiLevel 0 turns the level check off.
     */
    public static Method findMethodSince(Class clazz, String methodName, Class[] parameterTypes, int apiLevel) {
        Method method = findMethodAux(clazz, false, methodName, parameterTypes, apiLevel);
        reportMissingMethod(method, clazz, methodName);
        return method;
    }

    private static Method findMethodAux(Class clazz, boolean isDeclared, String methodName, Class[] parameterTypes, int apiLevel) {
        Method method = null;
        // Level gate: with apiLevel 18 and a reported level of 17 the lookup is skipped and null
        // returned; an apiLevel of 0 or below never skips.
        if (apiLevel > 0 && AppPrefs.sdkVersion() < apiLevel) {
            AppLog.log("Mirror", methodName + ": unavailable for Android version " + AppPrefs.sdkVersion());
        } else {
            try {
                if (parameterTypes == null) {
                    if (isDeclared) {
                        method = clazz.getDeclaredMethod(methodName);
                    } else {
                        method = clazz.getMethod(methodName);
                    }
                } else if (isDeclared) {
                    method = clazz.getDeclaredMethod(methodName, parameterTypes);
                } else {
                    method = clazz.getMethod(methodName, parameterTypes);
                }

                if (method != null) {
                    // Lets a non-public declared method be invoked later without an
                    // IllegalAccessException.
                    method.setAccessible(true);
                }
            } catch (NoSuchMethodException ignored) {
            } catch (Exception e) {
                AppLog.warn("Mirror", "getMethodWrapper: " + e.toString());
            }
        }

        return method;
    }

    private static void reportMissingMethod(Method method, Class clazz, String methodName) {
        if (method == null) {
            // clazz may be null when the caller passed a class that failed to load, so the log
            // uses a fixed prefix instead.
            String className = clazz == null ? "null: " : clazz.getName();
            AppLog.log("Mirror", className + "." + methodName + ": unavailable");
        }
    }

    /**
     * Sorts failures by exact exception class, so a subclass of IllegalAccessException falls into
     * the general branch.
     */
    public static void logInvokeFailure(Method method, Exception invokeException) {
        boolean shouldLog = true;
        String methodName = method == null ? "null" : method.getName();
        String exceptionInfo;
        if (invokeException.getClass().equals(InvocationTargetException.class)) {
            InvocationTargetException invocationTargetException = (InvocationTargetException)invokeException;
            Throwable targetException = invocationTargetException.getCause();
            // The cause's text drives both filters below. shouldLog reaches AppLog as false when
            // the cause is a SecurityException. A setBackground or setBackgroundDrawable call
            // whose cause text starts with android.view.ViewRootImpl is not logged at all. method
            // is read directly here, so it must be non-null on this branch.
            exceptionInfo = targetException.toString();
            shouldLog = !exceptionInfo.startsWith(SecurityException.class.getName());
            boolean isBgSetFailure = method.getName().equals("setBackground") || method.getName().equals("setBackgroundDrawable");
            boolean isViewRootSecurityException = exceptionInfo.startsWith("android.view.ViewRootImpl");
            boolean shouldLogTarget = isBgSetFailure && isViewRootSecurityException ? false : true;
            if (shouldLogTarget) {
                AppLog.log("Mirror", shouldLog, methodName + ": InvocationTarget: " + invocationTargetException.toString() + ", " + invocationTargetException.getTargetException().toString());
            }
        } else if (invokeException.getClass().equals(IllegalAccessException.class)) {
            AppLog.log("Mirror", methodName + ": IllegalAccess: " + invokeException.toString() + ", " + invokeException.getCause());
        } else {
            AppLog.log("Mirror", methodName + ": invoke: general exception: " + invokeException.toString());
        }

    }

    static {
        primitiveClasses.put("int", Integer.TYPE);
        primitiveClasses.put("byte", Byte.TYPE);
        primitiveClasses.put("long", Long.TYPE);
        primitiveClasses.put("short", Short.TYPE);
        primitiveClasses.put("float", Float.TYPE);
        primitiveClasses.put("double", Double.TYPE);
        primitiveClasses.put("char", Character.TYPE);
        primitiveClasses.put("boolean", Boolean.TYPE);
    }

    /**
     * Only public fields count, inherited ones included; any exception, including one from a null
     * clazz, gives false.
     */
    public static boolean hasField(Class clazz, String fieldName, boolean isDeclared) {
        boolean hasField = false;
        try {
            Field field = clazz.getField(fieldName);
            hasField = field != null;
        } catch (Exception e) {
        }

        return hasField;
    }

    /**
     * Unlike findClass, this does not know primitive names, and it logs each class it cannot find.
     * Callers pass its null straight into lookups, which then cache null.
     */
    public static Class loadClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            AppLog.log("Mirror", className + ": unavailable");
        }
        return clazz;
    }

    public static Object newInstanceByName(String className) {
        Object instance = null;
        Class clazz = loadClass(className);
        if (clazz != null) {
            instance = getNewObject(clazz);
        }
        return instance;
    }
}
