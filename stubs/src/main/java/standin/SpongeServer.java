// Stand-in for Sponge's implementation side: it loads a plug-in jar and prints the recipes it registers.
package standin;

import com.google.inject.Guice;
import java.io.*;
import java.lang.reflect.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.util.PropertiesUtil;
import org.spongepowered.api.*;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.lifecycle.RegisterDataPackValueEvent;
import org.spongepowered.api.item.ItemType;
import org.spongepowered.api.registry.*;
import org.spongepowered.plugin.PluginContainer;
import org.spongepowered.plugin.metadata.PluginMetadata;
import org.spongepowered.plugin.metadata.builtin.MetadataParser;

public final class SpongeServer {
    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                SpongeServer.class.getClassLoader());
        PluginMetadata metadata = MetadataParser.read(new InputStreamReader(
                loader.findResource("META-INF/sponge_plugins.json").openStream())).metadata().iterator().next();
        PluginContainer container = new Value(Map.of("logger", new SimpleLogger(metadata.id(),
                Level.INFO, true, false, false, false, null, null, new PropertiesUtil(new Properties()), System.out)))
                .as(PluginContainer.class);
        Game game = new Value(Map.of(
                "factoryProvider", proxy(FactoryProvider.class, (self, method, type) -> proxy((Class<?>) type[0], SpongeServer::create)),
                "builderProvider", proxy(BuilderProvider.class, (self, method, type) -> new Value(Map.of()).as((Class<?>) type[0]))))
                .as(Game.class);
        Object plugin = Guice.createInjector(binder -> {
            binder.bind(Game.class).toInstance(game);
            binder.bind(PluginContainer.class).toInstance(container);
            binder.requestStaticInjection(Sponge.class);
        }).getInstance(loader.loadClass(metadata.entrypoint()));

        List<Object> registered = new ArrayList<>();
        // Registrations are only recorded, never checked or turned into recipes as Sponge would.
        Object event = proxy(RegisterDataPackValueEvent.class, (self, method, value) -> registered.add(value[0]) ? self : null);
        // Only this event's listeners run, once, with none of Sponge's other lifecycle events.
        for (Method method : plugin.getClass().getMethods()) {
            if (method.isAnnotationPresent(Listener.class) && method.getParameterTypes()[0] == RegisterDataPackValueEvent.class) {
                method.invoke(plugin, event);
            }
        }
        for (Object registration : registered) {
            Map<String, Object> recipe = ((Value) Proxy.getInvocationHandler(registration)).kept;
            Map<String, Object> result = ((Value) Proxy.getInvocationHandler(recipe.get("result"))).kept;
            System.out.println("recipe " + recipe.get("key") + ": " + Arrays.toString((Object[]) recipe.get("addIngredients"))
                    + " -> " + result.get("quantity") + " " + result.get("itemType"));
        }
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(SpongeServer.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** What a factory makes keeps its location: the last argument, or a key's namespace:value. */
    private static Object create(Object factory, Method method, Object[] args) {
        Class<?> type = method.getReturnType();
        // Every factory call gives a bare value that only remembers a location, instead of a real
        // lookup.
        return new Value(Map.of("location", type == ResourceKey.class ? args[0] + ":" + args[1] : args[args.length - 1])).as(type);
    }

    /** Keeps each call's arguments by name; answers calls without arguments from them. */
    private static final class Value implements InvocationHandler {
        final Map<String, Object> kept = new HashMap<>();

        Value(Map<String, Object> kept) {
            this.kept.putAll(kept);
        }

        <T> T as(Class<T> type) {
            return type.cast(proxy(type, this));
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) throws Exception {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            if (name.equals("toString")) {
                return String.valueOf(kept.get("location"));
            } else if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            } else if (args != null) {
                // Builder calls only keep their arguments, so build never fails for a missing
                // field as Sponge's builders can.
                kept.put(name, args.length == 1 ? args[0] : args);
            } else if (kept.containsKey(name)) {
                return kept.get(name);
            }
            if (name.equals("get")) {
                // The only registry values the plug-in reads are item types.
                return new Value(kept).as(ItemType.class);
            }
            return type.isInstance(self) ? self : type.isInterface() ? new Value(kept).as(type) : null;
        }
    }
}
