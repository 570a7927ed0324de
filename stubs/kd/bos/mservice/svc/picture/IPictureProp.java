// Stand-in for the platform's picture-field contract: a picture field names the image shown when it holds none.
package kd.bos.mservice.svc.picture;

public interface IPictureProp {

    String getDefaultImgKey();
}
