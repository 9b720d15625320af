// Stand-in for the channel SDK's order, com.u8.sdk.PayParams: the setters the game calls, and toString
// for the log.
package com.u8.sdk;

/**
 * Stores each value its setters receive, unchecked; toString joins every field as name=value pairs
 * for the log, an unset string showing as null.
 */
public class PayParams {
    private int buyNum, coinNum, price, roleLevel;
    private String extension, productId, productName, productDesc, roleId, roleName, serverId, serverName, vip, payNotifyUrl;

    public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
    public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
    public void setExtension(String extension) { this.extension = extension; }
    public void setPrice(int price) { this.price = price; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setVip(String vip) { this.vip = vip; }
    public void setPayNotifyUrl(String payNotifyUrl) { this.payNotifyUrl = payNotifyUrl; }

    @Override
    public String toString() {
        return "price=" + price + " buyNum=" + buyNum + " coinNum=" + coinNum + " productId=" + productId
                + " productName=" + productName + " productDesc=" + productDesc + " extension=" + extension
                + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId
                + " serverName=" + serverName + " vip=" + vip + " payNotifyUrl=" + payNotifyUrl;
    }
}
