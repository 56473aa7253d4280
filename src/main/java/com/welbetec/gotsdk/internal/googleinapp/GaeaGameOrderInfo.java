/*
 * Plain mutable holder for the game-supplied details of one purchase request: which product, the
 * server and role buying it, the game's own order id, an extra string and the role level. Nothing
 * is validated or defaulted, so unset String fields stay null and roleLevel stays 0 until a setter
 * is called.
 */
package com.welbetec.gotsdk.internal.googleinapp;

/**
 * The game's side of a purchase, as GaeaGame.pay receives it.
 */
public class GaeaGameOrderInfo {
    private String productId;
    private String curProductId; // 当前已订阅的商品ID（升级/降级订阅时使用）
    private String serverId;
    private String roleId;
    private String gameOrderId;
    /**
     * Carried as given; nothing here reads or parses it.
     */
    private String payExt;
    private int roleLevel;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCurProductId() {
        return curProductId;
    }

    public void setCurProductId(String curProductId) {
        this.curProductId = curProductId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getPayExt() {
        return payExt;
    }

    public void setPayExt(String payExt) {
        this.payExt = payExt;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
