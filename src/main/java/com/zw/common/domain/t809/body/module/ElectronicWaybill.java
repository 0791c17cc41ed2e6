/*
 * Flat Lombok bean of one waybill: carrier, vehicle, trailer, tanker, driver, superCargo, shipper,
 * receiver and loader details, followed by trip time, places, goods and waybill text. Most fields
 * are String. Only the length, vehicle color and start time are numeric, and nothing in the bean
 * computes ewaybillLength from the other fields.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Electronic waybill (0x120B/0x120D) */
@Data
public class ElectronicWaybill {

    private Integer ewaybillLength;
    private String carrierName;
    private String carrierPhone;
    private String carrierLicense;
    private String vehicleNo;
    private Integer vehicleColor;
    private String vehicleLicense;
    private String trailerNo;
    private String trailerLicense;
    private String tankerNo;
    private String tankerVolume;
    private String driverName;
    private String driverLicense;
    private String driverPhone;
    private String superCargoName;
    private String superCargoLicense;
    private String superCargoPhone;
    private String shipperName;
    private String shipperPhone;
    private String receiverName;
    private String receiverPhone;
    private String loaderName;
    private String loaderPhone;
    private Long startTime;
    private String startAddress;
    private String destination;
    private String goodsInfo;
    private String ewaybillInfo;

}
