package com.minetia.common.membership_v2;

/**
 * Membership types shared with the app's MemberShipManager.
 */
public class GBMemberShip_V2 {

    /**
     * The third-party platform that a check or a share goes to.
     */
    public enum MemberShipThirdPartyType {
        MemberShip_ThirdParty_Facebook,
        MemberShip_ThirdParty_Twitter,
        MemberShip_ThirdParty_GooglePlus
    }
}
