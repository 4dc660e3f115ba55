package ca.welmeto.indes.lang;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.checkerframework.checker.nullness.qual.NonNull;

// Idea: Perhaps these should be just @Value? i.e. object should not be modifiable once created, subclass it it needs adding
public class Traits {

    /**
     * Lookups that find no local entry fall back to this chain of base Traits; a null base ends
     * the chain.
     */
    private Traits base;

    private Map<String, Supplier> suppliers = new HashMap<>();
    private Map<String, Class> types = new HashMap<>();

    public Traits(@NonNull Traits base) {
        this.base = base;
    }

    protected Supplier getSupplier(@NonNull String methodName) {
        // The base lookup is evaluated even when a local entry exists, so each call walks the
        // whole chain. A local entry shadows any base entry of the same name.
        return suppliers.getOrDefault(methodName, base == null ? null : base.getSupplier(methodName));
    }

    protected Class getType(@NonNull String methodName) {
        return types.getOrDefault(methodName, base == null ? null : base.getType(methodName));
    }

    /**
     * Every public no-arg method becomes a trait, including inherited ones such as getClass,
     * hashCode and toString.
     */
    public static Traits from(Object obj) {
        return from(null, obj);
    }

    private static Traits from(Traits base, Object obj) {
        // A Traits would contribute its own public methods as traits, so it is rejected here.
        if (obj instanceof Traits) {
            throw new IllegalArgumentException("Should never create a Traits object using from()");
        }

        Traits ts = new Traits(base);
        var methods = obj.getClass().getMethods();
        for (int m = 0; m < methods.length; m++) {
            var method = methods[m];
            if (method.getParameterCount() == 0) {
                var name = method.getName();
                // A public method of a caller's non-public class needs this to be invoked from here.
                method.trySetAccessible();
                // The method runs on every get(), not once. Any failure, including
                // InvocationTargetException, is rethrown wrapped in a RuntimeException.
                ts.suppliers.put(name, () -> {
                    try {
                        return method.invoke(obj);
                    } catch (Throwable t) {
                        throw new RuntimeException(t);
                    }
                });
                ts.types.put(name, method.getReturnType());
            }
        }
        return ts;
    }

    /**
     * Records only names and return types. Suitable for canDuckTypeAs, but every supplier throws
     * when called. A later class overwrites an earlier one's entry of the same name.
     */
    public static Traits infoOnly(Traits base, Class<?>... classes) {
        Traits ts = new Traits(base);
        for (int c = 0; c < classes.length; c++) {
            var methods = classes[c].getMethods();
            for (int m = 0; m < methods.length; m++) {
                var method = methods[m];
                if (method.getParameterCount() == 0) {
                    ts.put(method.getName(), method.getReturnType(), () -> {
                        throw new RuntimeException("Trait provides information only. Cannot derive value.");
                    });
                }
            }
        }
        return ts;
    }

    public static Traits infoOnly(Class<?>... classes) {
        return infoOnly((Traits)null, classes);
    }

    /**
     * The new Traits holds other's methods and falls back to this, so other's traits shadow this
     * one's.
     */
    public Traits andThen(@NonNull Object other) {
        if (other instanceof Traits) {
            throw new IllegalArgumentException("Should never create a Traits object using from()");
        }
        return from(this, other);
    }

    // FIXME Remove this function? Could be confusing when compared to and
    public Traits andThenWithTraits(@NonNull Traits other) {
        // other, including its own base chain, is consulted before this.
        var backup = this;
        return new Traits(this) {
            @Override
            protected Class getType(@NonNull String methodName) {
                var type = other.getType(methodName);
                if (type == null) {
                    type = backup.getType(methodName);
                }
                return type;
            }
            @Override
            protected Supplier getSupplier(@NonNull String methodName) {
                var supplier = other.getSupplier(methodName);
                if (supplier == null) {
                    supplier = backup.getSupplier(methodName);
                }
                return supplier;
            }
        };
    }

    /**
     * Mutates this instance in place, replacing any entry of the same name, and returns it for
     * chaining.
     */
    public Traits put(@NonNull String name, @NonNull Class type, @NonNull Supplier value) {
        suppliers.put(name, value);
        types.put(name, type);
        return this;
    }

    /**
     * An empty interface passes. Every public interface method, including default ones, must take
     * no arguments and have a return type that is a supertype of its recorded type. For example, a
     * recorded String matches an Object getter, but a recorded Object does not match a String
     * getter.
     */
    public boolean canDuckTypeAs(@NonNull Class type) {
        if (!type.isInterface()) {
            return false;
        }
        var methods = type.getMethods();
        for (int i = 0; i < methods.length; i++) {
            var next = methods[i];
            var nextName = next.getName();
            var foundType = getType(nextName);
            // Find a method that matches: No parameters and has an associated type (basically)
            boolean matches = next.getParameterCount() == 0 && foundType != null && next.getReturnType().isAssignableFrom(foundType);
            if (!matches) {
                return false;
            }
        }
        return true;
    }

    public <T> T as(@NonNull Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (target, method, args) -> {
            // There is no duck-type check. An unknown name yields a null supplier and a
            // NullPointerException. toString, hashCode and equals on the proxy also route here.
            return getSupplier(method.getName()).get();
        }));
    }

    private Traits() {}

}
