/*
 * Maps an animation file name and a page number to one packed image resource, loads it, and adds
 * transformed copies on request. The animation engine reaches it through the ImageProvider
 * interface, and getInstance hands out one shared instance. loadImages picks a resource path and a
 * mirror flag from a chain of exact string matches. It then loads the base image through GameUtil
 * and cuts the mirrored, or mirrored and rotated, copies from that base image. Each call returns a
 * new three-slot array, and any slot that was not requested stays null.
 */
package unnamed;

import app.game.GameUtil;
import engine.anim.core.ImageProvider;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Has no per-call state: the only field is the shared instance, and loadImages works from its
 * arguments alone, so one object can serve every animation file.
 */
public class AnuImageLoader implements ImageProvider{
    /**
     * Stays null until the first getInstance call and is never reset in this class.
     */
    private static AnuImageLoader instance;
    /**
     * Private, so getInstance is the only way for other classes to obtain an object of this type.
     */
    private AnuImageLoader() {
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static AnuImageLoader getInstance(){
        if(instance==null){
            instance = new AnuImageLoader();
        }
        return instance;
    }

    /**
     * Returns base, mirrored and mirrored-plus-rotated images for one page of one animation file.
     * page picks which sheet of the file to use. mode asks for copies: 0 for none, 1 for mirrored,
     * 2 for rotated, 3 for both. Example: /anu/Shop.anu with page 0 and mode 2 loads
     * /game/shop.bin into slot 0. Slot 1 stays null because Shop leaves alwaysMirror false, and
     * slot 2 is filled.
     */
    public Image[] loadImages(String filename, int page, int mode) {
        // Always three slots, in the order base, mirror, flip. Callers can index up to 2 without
        // checking the length, but must test slots 1 and 2 for null.
        Image[] images = new Image[3];
        // Stays as set here when the file name matches no branch, or when the page is past the
        // ones listed for that file, for example page 1 of /anu/Shop.anu.
        String path = "";
        // The name tests use String.equals, so they are exact and case sensitive.
        // /anu/monster/bee.anu matches no branch, while /anu/monster/Bee.anu does.
        boolean alwaysMirror = false;
        boolean alwaysFlip = false;
        // alwaysMirror makes slot 1 be built for this file whatever the mode asks. alwaysFlip
        // is false in every branch, so slot 2 depends on mode alone.
        if (filename.equals("/anu/hero/Common_Hero.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            // Files with a single sheet react only to page 0. Any other page leaves path as it
            // started.
            if (page == 0)
                path = "/game/renwu.bin";
        }else if (filename.equals("/anu/Shop.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/game/shop.bin";
        }else if (filename.equals("/anu/startup/pupastartup.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            // The startup animation is spread over fifteen sheets, pages 0 to 14, and each page
            // maps to its own resource in the same folder.
            if (page == 0)
                path = "/startup/a.bin";
            else if (page == 1)
                path = "/startup/b.bin";
            else if (page == 2)
                path = "/startup/c.bin";
            else if (page == 3)
                path = "/startup/d.bin";
            else if (page == 4)
                path = "/startup/e.bin";
            else if (page == 5)
                path = "/startup/f.bin";
            else if (page == 6)
                path = "/startup/g.bin";
            else if (page == 7)
                path = "/startup/h.bin";
            else if (page == 8)
                path = "/startup/i.bin";
            else if (page == 9)
                path = "/startup/j.bin";
            else if (page == 10)
                path = "/startup/k.bin";
            else if (page == 11)
                path = "/startup/l.bin";
            else if (page == 12)
                path = "/startup/m.bin";
            else if (page == 13)
                path = "/startup/n.bin";
            else if (page == 14)
                path = "/startup/o.bin";
        }else if (filename.equals("/anu/hero/PuPa.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            // The battle hero file has four sheets, on pages 0 to 3, each a separate resource.
            if (page == 0)
                path = "/battle/hero.bin";
            else if (page == 1)
                path = "/battle/hero-effect.bin";
            else if (page == 2)
                path = "/battle/divinity.bin";
            else if (page == 3)
                path = "/battle/other.bin";
        }else if (filename.equals("/anu/monster/Bee.anu")) {
            // Monster files set alwaysMirror, so slot 1 always gets a mirrored copy for them.
            alwaysMirror = true;
            alwaysFlip = false;
            // For Bee and king-Bee, page 1 is monster-effect1 and page 2 is monster-effect2. Most
            // other monster files list the two effect sheets the other way round, so a page number
            // means different sheets for different files.
            if (page == 0)
                path = "/battle/bee.bin";
            else if (page == 1)
                path = "/battle/monster-effect1.bin";
            else if (page == 2)
                path = "/battle/monster-effect2.bin";
        }else if (filename.equals("/anu/monster/king-Bee.anu")) {
            alwaysMirror = true;
            alwaysFlip = false;
            if (page == 0)
                path = "/battle/king-bee.bin";
            else if (page == 1)
                path = "/battle/monster-effect1.bin";
            else if (page == 2)
                path = "/battle/monster-effect2.bin";
        }else if (filename.equals("/anu/monster/Spider.anu")) {
                // From Spider on, page 1 maps to monster-effect2 and page 2 to monster-effect1,
                // the reverse of the Bee branches.
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/spider.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Coney.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/coney.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/hui-Coney.anu")) {
            alwaysMirror = true;
            alwaysFlip = false;
            if (page == 0)
                path = "/battle/hui-coney.bin";
            else if (page == 1)
                path = "/battle/monster-effect2.bin";
            else if (page == 2)
                path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Deer.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/deer.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/ToxinSpider.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                // ToxinSpider reuses the Spider body sheet. Several monster files share one body
                // sheet this way: Vulture with Eagle, Cobra with Snake, OverloadFlower with
                // Flower, and KiloTreeMonster with TreeMonster.
                if (page == 0)
                    path = "/battle/spider.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/BlackDeer.anu")) {
            alwaysMirror = true;
            alwaysFlip = false;
            // BlackDeer puts the two effect sheets on pages 0 and 1 and its own body sheet on page
            // 2. HaDeer and BloodWolf use the same layout, so for these three files page 0 is not
            // the body.
            if (page == 0)
                    path = "/battle/monster-effect2.bin";
            else if (page == 1)
                    path = "/battle/monster-effect1.bin";
            else if (page == 2)
                    path = "/battle/black-deer.bin";
        }else if (filename.equals("/anu/monster/HaDeer.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/monster-effect2.bin";
                else if (page == 1)
                    path = "/battle/monster-effect1.bin";
                else if (page == 2)
                    path = "/battle/ha-deer.bin";
        }else if (filename.equals("/anu/monster/Snake.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/snake.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Wolf.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/wolf.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Wolf1.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/wolf1.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Eagle.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/eagle.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Flower.anu")) {
            alwaysMirror = true;
            alwaysFlip = false;
            if (page == 0)
                    path = "/battle/flower.bin";
            else if (page == 1)
                    path = "/battle/monster-effect2.bin";
            else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Pangolin.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/pangolin.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Pangolin1.anu")) {
            alwaysMirror = true;
            alwaysFlip = false;
            if (page == 0)
                path = "/battle/pangolin1.bin";
            else if (page == 1)
                path = "/battle/monster-effect2.bin";
            else if (page == 2)
                path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/TreeMonster.anu")) {
            alwaysMirror = true;
            alwaysFlip = false;
            if (page == 0)
                path = "/battle/treemonster.bin";
            else if (page == 1)
                path = "/battle/monster-effect2.bin";
            else if (page == 2)
                path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Vulture.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/eagle.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Bear.anu")) {
            alwaysMirror = true;
            alwaysFlip = false;
            if (page == 0)
                    path = "/battle/Bear.bin";
            else if (page == 1)
                    path = "/battle/monster-effect2.bin";
            else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Bear-Come.anu")) {
            // Bear-Come and Tiger-Come are the only monster files that keep alwaysMirror false.
            // Each has a single sheet, so it gets a mirrored copy only when mode is 1 or 3.
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                    path = "/battle/Bear-Come.bin";
        }else if (filename.equals("/anu/monster/BigWolf.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/BigWolf.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Tiger.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/Tiger.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Tiger-Come.anu")) {
                alwaysMirror = false;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/Tiger-Come.bin";
        }else if (filename.equals("/anu/monster/OverloadFlower.anu")) {
            // Same path and flags as Flower for every page, so the two files yield the same images
            // for the same page and mode. Cobra matches Snake and KiloTreeMonster matches
            // TreeMonster in the same way.
            alwaysMirror = true;
            alwaysFlip = false;
            if (page == 0)
                path = "/battle/flower.bin";
            else if (page == 1)
                path = "/battle/monster-effect2.bin";
            else if (page == 2)
                path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/Cobra.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/snake.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/KiloTreeMonster.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/treemonster.bin";
                else if (page == 1)
                    path = "/battle/monster-effect2.bin";
                else if (page == 2)
                    path = "/battle/monster-effect1.bin";
        }else if (filename.equals("/anu/monster/BloodWolf.anu")) {
                alwaysMirror = true;
                alwaysFlip = false;
                if (page == 0)
                    path = "/battle/monster-effect2.bin";
                else if (page == 1)
                    path = "/battle/monster-effect1.bin";
                else if (page == 2)
                    path = "/battle/bloodwolf.bin";
        }else if (filename.equals("/anu/npc/npc1.anu")) {
            // Each NPC file has one sheet on page 0 and gets a mirrored copy only when mode is 1
            // or 3.
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC1.bin";
        }else if (filename.equals("/anu/npc/npc2.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC2.bin";
        }else if (filename.equals("/anu/npc/npc3.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC3.bin";
        }else if (filename.equals("/anu/npc/npc4.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC4.bin";
        }else if (filename.equals("/anu/npc/npc7.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC7.bin";
        }else if (filename.equals("/anu/npc/npc8.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC8.bin";
        }else if (filename.equals("/anu/npc/npc9.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC9.bin";
        }else if (filename.equals("/anu/npc/npc10.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC10.bin";
        }else if (filename.equals("/anu/npc/npc11.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC11.bin";
        }else if (filename.equals("/anu/npc/npc12.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC12.bin";
        }else if (filename.equals("/anu/npc/npc13.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC13.bin";
        }else if (filename.equals("/anu/npc/npc14.anu")) {
            alwaysMirror = false;
            alwaysFlip = false;
            if (page == 0)
                path = "/npc/NPC14.bin";
        }
        // The copies built below take their size from images[0], so any copy that is requested
        // needs this load to have produced an image.
        try {
            images[0] = GameUtil.loadImage(path);
        } catch (Exception ex) {
            // The stack trace is the only report of a failed load. The caught exception is not
            // rethrown to the caller.
            ex.printStackTrace();
        }
        // slot 1 holds a mirrored copy, slot 2 a copy mirrored and rotated by 180 degrees
        if (mode == 1 || mode == 3 || alwaysMirror) {
            // The copy is cut from the whole sheet, so it has the same size as slot 0. Mode acts
            // as two bits: modes 1 and 3 ask for this slot, and mode 0 builds it only through
            // alwaysMirror.
            images[1] = Image.createImage(images[0], 0, 0, images[0].getWidth(),images[0].getHeight(), Sprite.TRANS_MIRROR);
        }
        // Since alwaysFlip is false in every branch, slot 2 is built only for modes 2 and 3.
        // TRANS_MIRROR_ROT180 mirrors and then turns the whole sheet, which amounts to a
        // top-to-bottom flip. A frame at the top left of slot 0 therefore sits at the bottom left
        // of slot 2.
        if (mode == 2 || mode == 3 || alwaysFlip) {
            images[2] = Image.createImage(images[0], 0, 0, images[0].getWidth(),images[0].getHeight(), Sprite.TRANS_MIRROR_ROT180);
        }
        // Because the copies are made from the whole sheet, frame positions move with them. On a
        // 100-pixel-wide sheet, a 20-pixel frame at source x 0 sits at x 100 - 20 - 0 = 80 in slot
        // 1.
        return images;
    }

    public Image[] loadImagesRegion(String fileName, int pageNum, int drawableAreaType,
                                   int regionX, int regionY, int regionWidth, int regionHeight) {
        return null;
    }
}
