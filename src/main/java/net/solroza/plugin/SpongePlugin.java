package net.solroza.plugin;

import com.google.inject.Inject;

import org.apache.logging.log4j.Logger;
import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.lifecycle.RegisterDataPackValueEvent;
import org.spongepowered.api.item.ItemTypes;
import org.spongepowered.api.item.inventory.ItemStack;
import org.spongepowered.api.item.recipe.RecipeRegistration;
import org.spongepowered.api.item.recipe.crafting.ShapelessCraftingRecipe;
import org.spongepowered.plugin.PluginContainer;
import org.spongepowered.plugin.builtin.jvm.Plugin;

/**
 * Sponge entry point. Registers the recipe as a {@link ShapelessCraftingRecipe}
 * through the server's data pack registration.
 */
@Plugin("solroza")
public class SpongePlugin {

    private static final ResourceKey RECIPE_KEY =
            ResourceKey.of("solroza", "pointed_dripstone_from_block");
    /**
     * Unlike the Bukkit side, the amount is fixed and not read from any config.
     */
    private static final int RESULT_AMOUNT = 4;

    private final Logger logger;

    @Inject
    public SpongePlugin(PluginContainer container) {
        this.logger = container.logger();
    }

    @Listener
    public void onRegisterRecipes(RegisterDataPackValueEvent<RecipeRegistration> event) {
        // The recipe is added during data pack registration, so it cannot be toggled at runtime
        // here.
        event.register(ShapelessCraftingRecipe.builder()
                .addIngredients(ItemTypes.DRIPSTONE_BLOCK)
                .result(ItemStack.of(ItemTypes.POINTED_DRIPSTONE, RESULT_AMOUNT))
                .key(RECIPE_KEY)
                .build());
        logger.info("Registered recipe {} yielding {}x pointed dripstone.", RECIPE_KEY, RESULT_AMOUNT);
    }
}
