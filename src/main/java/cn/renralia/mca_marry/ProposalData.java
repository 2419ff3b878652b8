/*
 * Records one proposal from one server player to another, stamped with its creation time, with
 * accepted and rejected flags for callers to update; elapsed time is measured from that stamp.
 */
package cn.renralia.mca_marry;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class ProposalData {
    private final ServerPlayer proposer;  // 求婚者
    private final ServerPlayer target;    // 被求婚者
    private final long proposalTime;      // 求婚时间戳
    private boolean accepted;             // 是否已接受
    private boolean rejected;             // 是否已拒绝
    
    public ProposalData(ServerPlayer proposer, ServerPlayer target) {
        this.proposer = proposer;
        this.target = target;
        // Wall-clock milliseconds at construction; getTimeSinceProposal subtracts this from the
        // current clock.
        this.proposalTime = System.currentTimeMillis();
        // Both flags start false and are independent; this class does not keep them mutually
        // exclusive.
        this.accepted = false;
        this.rejected = false;
    }
    
    // 获取求婚者
    public ServerPlayer getProposer() {
        return proposer;
    }
    
    // 获取被求婚者
    public ServerPlayer getTarget() {
        return target;
    }
    
    // 获取求婚时间
    public long getProposalTime() {
        return proposalTime;
    }
    
    // 是否已接受
    public boolean isAccepted() {
        return accepted;
    }
    
    // 设置接受状态
    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
    
    // 是否已拒绝
    public boolean isRejected() {
        return rejected;
    }
    
    // 设置拒绝状态
    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }
    
    // 获取求婚者UUID
    public UUID getProposerUUID() {
        return proposer.m_20148_();
    }
    
    // 获取被求婚者UUID
    public UUID getTargetUUID() {
        return target.m_20148_();
    }
    
    // 获取自求婚以来经过的毫秒数
    public long getTimeSinceProposal() {
        // Example: built at 1000 ms and called at 61000 ms, this returns 60000.
        return System.currentTimeMillis() - proposalTime;
    }
}
