/*
 * Mod entry point that creates a ProposalManager, registers it on the Forge event bus so its
 * handlers receive game events, and shares it statically.
 */
package cn.renralia.mca_marry;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;

@Mod(MCA_Marry.MOD_ID)
public class MCA_Marry {
    public static final String MOD_ID = "mca_marry";
    private static ProposalManager proposalManager;

    public MCA_Marry() {
        IEventBus forgeEventBus = MinecraftForge.EVENT_BUS;
        
        // 初始化求婚管理器
        proposalManager = new ProposalManager();
        forgeEventBus.register(proposalManager);
    }

    /**
     * Returns null until the mod constructor has run, because the field is only set there.
     */
    public static ProposalManager getProposalManager() {
        return proposalManager;
    }
}
